package com.veldanex.workoutsuspension.Clases.Clases23.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    // Clase Main
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    // Contador
    private TextView textView;
    private ProgressBar progressBar;
    private int duration; // Duración del temporizador
    private boolean isPaused=false, isCanceled=false;
    private CountDownTimer countDownTimer;
    private long timeRemaining = 0; // Tiempo restante inicial
    // TTS
    private TTSManager ttsManager = null; // TTS
    // GIF
    private GifImageView gifImageView;
    // Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref; // SharedPreferences con las opciones de sonido

    //-----------------------------------------------------------------------------------
    //-------------------------------ON_CREATE-------------------------------------------
    //-----------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Declarar variables de la clase actual
        ejercicio0Name = getResources().getString(R.string.z86);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        // TextView ejercicio Name
        TextView ejercicioName_TextView = (TextView) findViewById(R.id.titulo);
        ejercicioName_TextView.setText(ejercicioName);
        // Escribir la variable = ejercicioGif al gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream2 = getAssets().open(ejercicioGif);
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(bytes2);
            // If the asset fails to load, the error is ignored and the screen carries on without
            // an animation.
            gifImageView.startAnimation(); } catch (IOException ex) { }
        // Todos los ic_clases
        ImageView ejercicio0xml = findViewById(R.id.ejer9); ejercicio0xml.setImageResource(R.drawable.ic_ejercicios);
        ejercicio0xml.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Img Color + ic_clases
        ImageView icClases = findViewById(R.id.image); icClases.setImageResource(R.drawable.clases_23);
        // Cuando haga click en el linearlayout de la info
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info); layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el GIF y timer
                gifImageView.stopAnimation(); isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Title preparate
        TextView textPausa_title = findViewById(R.id.textPausa);
        textPausa_title.setText(R.string.preparate);


        // SharedPreferences y valor del temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 50 seconds here. sharedPref is only read later, for the
        // whistle and voice switches.
        String clockPreference = "50";
        // Cuenta regresiva
        duration = Integer.parseInt(clockPreference); // valor del temporizador
        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that the shrinking progress drains in the opposite
        // direction from the default.
        progressBar.setRotation(180);
        // Timer
        textView = findViewById(R.id.timer);
        // TTS
        if (ttsManager == null) {
            // The manager must be initialised before any initQueue call. The voice calls in the
            // timer and in the button handlers all depend on this.
            ttsManager = new TTSManager(); } ttsManager.init(this);

        //----------Contador--------//
        // Calcular la duracion en millis
        long durationMillis = duration * 1000;

        // Boton info
        ImageView infoButton = findViewById(R.id.buttonInfoClases); infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el GIF y timer
                gifImageView.stopAnimation(); isPaused = true;
                // Mostrar dialog
                DialogInfoClases23NoEquip dialog = new DialogInfoClases23NoEquip(Pause_9.this);
            }
        });

        // temporizador
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag; the timer stops itself on its next tick, up to 100 ms
                // later. A tick that sees the flag cancels without writing timeRemaining, so the
                // resume timer starts from the last value shown.
                if (isPaused || isCanceled) { cancel(); }
                else {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress runs 0..100 from a whole-run base: millis / (duration*10). With
                    // duration 50, 50000 ms left gives 50000/500 = 100 and 25000 ms gives 50.
                    // Dividing by duration*10 keeps this right for any duration, but the base
                    // stays the full duration even when a resumed timer started from a shorter
                    // remainder.
                    progressBar.setProgress(progress);
                    // timeRemaining is the only link between the first timer and any timer started
                    // by the continue button. If it is not updated here, resuming restarts from 0
                    // or from a stale value.
                    timeRemaining = millisUntilFinished;
                } }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Reproduccion pito si sonido pito TRUE
                Boolean pito = sharedPref.getBoolean("pito", true);
                // Both sound switches default to on when the user has never set a value.
                if (pito) { SoundPool.playWhistle(getApplicationContext());
                }

                // Reproduccion voz si sonido voz TRUE
                Boolean voz = sharedPref.getBoolean("voz", true);
                // The voice announces the upcoming exercise's name, not the name of this pause.
                if (voz) { String ejercicioName_TTS = ejercicioName; ttsManager.initQueue(ejercicioName_TTS); }

                // Quitar Timer
                progressBar.setProgress(0);

                // Si la cuenta atras a terminado, pasa al siguiente ejercicio
                Intent intent = new Intent(Pause_9.this, MainActivity9.class); startActivity(intent);
                overridePendingTransition(0, 0); // Para que no se vea la transicion de la activity
                // finishAffinity closes this screen and the activities below it in the same task,
                // so the next exercise opens with no back stack behind it. The prev and next
                // buttons use finish() instead.
                finishAffinity();


            } }.start();

        //----------Fin Contador-----------//

        // Boton cerrar
        ImageView cerrarIcon = findViewById(R.id.buttonClose); cerrarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the variable exists only to
                // trigger it. Closing the dialog with x or continuar leaves the timer paused until
                // continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                // Parar el GIF y timer
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        // Boton compartir
        ImageView compartirButton = findViewById(R.id.buttonShare); compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar el GIF y timer
                gifImageView.stopAnimation(); isPaused = true;
                // Abrir cuadro de compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar); continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Reproduccion voz si sonido voz TRUE
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) { String sn_continuar = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(sn_continuar);
                }
                // Reanudar el GIF y timer
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                // Each press of continue starts a new timer and never reuses the old one; any timer
                // still running is cancelled first. If the first tick has not run yet,
                // timeRemaining is still 0 and the new timer gets a zero length.
                long tiempoTranscurrido = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea el temporizador con el tiempo restante, y al terminar hace esto
                countDownTimer = new CountDownTimer(tiempoTranscurrido, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { cancel(); }
                        else {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Reproduccion voz si sonido voz TRUE
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) { String ejercicioName_TTS = ejercicioName;
                        ttsManager.initQueue(ejercicioName_TTS); }
                        // Quitar Timer
                        progressBar.setProgress(0);
                        // Si la cuenta atras a terminado, pasa al siguiente ejercicio
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class); startActivity(intent);
                        overridePendingTransition(0, 0); // Para que no se vea la transicion de la activity
                        finishAffinity();
                    } }.start();

            } }); // Boton continue click fin

        // Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa); buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GIF y timer
                gifImageView.stopAnimation(); isPaused = true;

                // Reproduccion voz si sonido voz TRUE
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) { String sn_pausa = getResources().getString(R.string.sn_pause); ttsManager.initQueue(sn_pausa); }
            }
        }); // boton pausa click fin

        // Boton anterior
        ImageView button_anterior = findViewById(R.id.left); button_anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el temporizador
                isPaused = true;
                // isCanceled is set together with isPaused so the running timer stops on its next
                // tick. Without it, the timer could still reach onFinish and open the next
                // exercise a second time after this screen has already moved on.
                isCanceled = true;
                // Reproduccion voz si sonido voz TRUE
                Boolean voz = sharedPref.getBoolean("voz", true);
                // The previous button announces ejercicio0Name, the exercise shown by
                // MainActivity8, before going there.
                if (voz) { String nombreEjercicio = ejercicio0Name; ttsManager.initQueue(nombreEjercicio); }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton siguiente
        ImageView button_siguiente = findViewById(R.id.right); button_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el temporizador
                isPaused = true;
                isCanceled = true;
                // Reproduccion voz si sonido voz TRUE
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) { String nombreEjercicio = ejercicioName; ttsManager.initQueue(nombreEjercicio); }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



         }

    //-----------------------------------------------------------------------------
    //-----------------------ON_CREATE-FIN-----------------------------------------
    //-----------------------------------------------------------------------------

    // Metodos para el GIF
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation(); }
    @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation(); }

    // Otros metodos
    @Override public void onBackPressed() {
        // Back does not leave the screen directly. It asks for confirmation through the close
        // dialog and pauses the timer while that dialog is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        // Pausar el GIF y timer
        gifImageView.stopAnimation(); isPaused = true;
    }

    // ----------------------Admob---------------------------
    private void setUpBottomBanner() {
        // Requests from the listed device are served as test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    /**
     * The banner is paused, resumed and destroyed together with the activity so it does no work
     * while the screen is hidden.
     */
    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }
    @Override public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

    // ------------------------Dialogs-----------------------------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Quita barra superior
            dialog.setCancelable(true); // Permite cerrar con el boton atras
            // The window background is made transparent so that only the layout's own shape shows
            // around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Quita cuadrado negro trasero

            // Customizar dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Variables
            ImageView xClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Click x
            xClose.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialog.dismiss();} });
            // Click salir
            btnSalir.setOnClickListener(new View.OnClickListener() {
                // The flag is set before finish() so that any running timer cancels on its next
                // tick rather than going on to the next exercise after the user has left.
                public void onClick(View v) { isCanceled = true; dialog.dismiss(); finish();
                    Intent intent = new Intent(getApplicationContext(), Clase23Activity.class);
                    startActivity(intent); } });
            // Click continuar
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); } });

            dialog.show(); // aparecer dialog
        } // metodo clase DialogCerrarRutina
    } // clase DialogCerrarRutina


} // Clase Main
