/*
 * Runs a rest screen before one exercise of a routine. It shows the next exercise's title and an
 * animated GIF read from the app assets, and runs a 40-second countdown with a progress bar and a
 * seconds text. When the countdown ends, it can whistle and speak the exercise name, then opens
 * MainActivity14. The flags isPaused and isCanceled are shared by every button handler and by both
 * countdown callbacks: handlers set the flags, and the timers check them on each tick to stop
 * themselves. timeRemaining carries the remaining time into the new countdown that the continue
 * button starts.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Orientation is locked to portrait in onCreate, so rotation never recreates the activity and
 * resets the countdown, the flags or the remainder.
 */
public class Pause_14 extends AppCompatActivity {

    // =========================
    //  Test-Anzeigen ansteuern
    // =========================
    //AdView als Membervariable
    private AdView mBottomBanner;
    /**
     * The interstitial is shown only from the exit button of the leave dialog. Its listener
     * requests a new ad each time one is closed.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Both ad request builders pass this to addTestDevice, so banner and interstitial requests
     * carry the same test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //tts manager
    private TTSManager ttsManager = null;

    //gif
    private GifImageView gifImageView;

    // sharedpreferences
    private SharedPreferences sharedPref;

    // crono y timer
    private int duration;
    /**
     * The countdown callbacks look these views up again with findViewById, while onFinish uses the
     * progressBar field; both refer to the same views.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused stops the countdown and lets the continue button resume it. isCanceled also marks
     * that the screen is being left, so a late onFinish must not open the next exercise. The timer
     * callbacks read both flags on every tick.
     */
    private boolean isPaused = false, isCanceled= false;
    private CountDownTimer countDownTimer;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused. The continue button
     * starts its new countdown from this value, so if it is still 0 then, that countdown starts
     * from 0.
     */
    private long timeRemaining = 0;

    // strings
    String ejercicio0Name;
    /**
     * These are the texts of the exercise that follows this pause: the name is shown and spoken,
     * and all four are passed to the detail screen. ejercicio0Name is spoken only by the left
     * arrow before going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //-------------------------------------------------
    //-------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate builds the whole screen, wires every button, starts the first countdown at once
        // and loads both ads. The first countdown is assigned before the continue handler can run,
        // and that handler also checks for null.
        super.onCreate(savedInstanceState);
        //Bloqueamos la orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout
        setContentView(R.layout.activity_clase_ejercicio);

        // NombreEjercicios
        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z46);
        ejercicioDesc = getResources().getString(R.string.Desc_z46);
        // This asset name is read below to load the GIF and is also handed to the detail screen.
        ejercicioGif = "z46.gif";
        ejercicioVideo = "udBYUk9Hyro";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened or read, the exception is ignored and onCreate continues without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icono
        ImageView icon = findViewById(R.id.ejer14);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Imagen
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_20);

        //Intent para informacion
        final String  titulo1 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        // The anonymous listener captures the final copies above. Tapping it stops the GIF, pauses
        // the countdown and opens the detail screen with the extras titulo, desc, gif and video;
        // the countdown resumes only through the continue button.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into that field.
        setUpBottomBanner();

        //Texto
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        //sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Crono popup
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees. The values the timers set fall from 100 toward 0
        // as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Metodo para leer
        ttsManager = new TTSManager();
        // The TTS manager is initialised once here. Timers and buttons queue text through
        // initQueue only when the "voz" preference is true, which is also the default.
        ttsManager.init(this);

        //Calculo tiempo de espera
        final long startTime = duration * 1000;

        //Boton info subir de nivel
        ImageView infosubir = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before building the info dialog object. Nothing
        // in this handler resumes the timer; that is left to the continue button.
        infosubir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases20NoEquip infoclases = new DialogInfoClases20NoEquip(Pause_14.this);

            }
        });

        //Crono cuenta atras para el ejercicio
                        countDownTimer = new CountDownTimer(startTime, 100) {

                            // The timer was created with a 100 ms interval. Example: with 25,400
                            // ms left, the text shows 25400 / 1000 = 25 and the progress is 25400
                            // / (40 * 10) = 63. Once a flag is set, the next tick cancels the
                            // timer instead of drawing, so timeRemaining keeps the last value
                            // drawn.
                            public void onTick(long millisUntilFinished) {
                                if(!isPaused && !isCanceled){
                                    ((TextView)findViewById(R.id.timer)).setText("" + millisUntilFinished / 1000);
                                    ((ProgressBar)findViewById(R.id.progressBar)).setProgress((int)(millisUntilFinished/(duration*10)));
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                // This guard covers a countdown that reaches zero just after the
                                // user paused or navigated away: in that case it does not whistle,
                                // speak or open the next exercise.
                                if (isPaused || isCanceled) return;
                                //Sonido
                                if (sharedPref.getBoolean("pito", true)) {
                                    // The whistle plays only when the "pito" preference is true or
                                    // has never been stored.
                                    SoundPool.playWhistle(getApplicationContext());
                                }

                                //Lectura
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }

                                //Progress bar
                                progressBar.setProgress(0);

                                //Siguiente ejercicio

                                //Intent para abir el siguiente ejercicio
                                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // finishAffinity closes this activity and the activities below it
                                // in the same task, so the screen that led here does not stay on
                                // the back stack.
                                finishAffinity();
                            }
                        }.start();


        //Boton cerrar rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Creating the dialog object shows it, and the handler pauses the countdown. The dialog's
        // continue button only dismisses it, so the countdown stays paused until this screen's
        // continue button is tapped.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store page as plain text through the system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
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

        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running countdown never
                // starts a second timer alongside it.
                if (!isPaused) return;
                //Lectura
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume starts a new countdown from the last remembered remainder. The old
                // one is cancelled first.
                final long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //empiezo a contar
                countDownTimer = new CountDownTimer(startTime, 100) {

                    // Uses the same tick logic as the first countdown. The divisor still uses the
                    // full 40 seconds, so the bar keeps its scale: resuming with 12,000 ms left
                    // draws 30, not 100.
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            ((TextView)findViewById(R.id.timer)).setText("" + millisUntilFinished / 1000);
                            ((ProgressBar)findViewById(R.id.progressBar)).setProgress((int)(millisUntilFinished/(duration*10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Repeats the first countdown's end: the same guard, whistle, spoken name and
                    // move to MainActivity14.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Lectura
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        //Progress bar
                        progressBar.setProgress(0);

                        //Siguiente ejercicio

                        //Intent para abrir el siguiente ejercicio
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Sets only isPaused. The running timer sees the flag on its next tick and cancels itself,
        // and timeRemaining is kept for the continue button.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton izquierda
        ImageView previous = findViewById(R.id.left);
        // Setting both flags stops the countdown on its next tick and makes a late onFinish return
        // early, before the screen moves to MainActivity13.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Lectura
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }
                //Intent para abrir el ejercicio anterior
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        //Boton derecha
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause. It sets the same flags as the left arrow, then opens
        // MainActivity14, the screen the countdown would have opened.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Lectura
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Intent para abir el siguiente ejercicio
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //======================
        //  Interstitial Ad
        //======================
        //Adunit ID, InterstitialAd instanzieren
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // After each close, a new ad is requested so the exit dialog has one to show the next
        // time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //um erneut eine Anzeige anforden zu können
                requestNewInterstitial();
            }
        });

        // This is the first load at startup; later loads come from the onAdClosed listener above.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible and stops in onStop. Neither
        // method changes the flags, so the countdown keeps running while the screen is in the
        // background.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    // Mostrar caja de dialogo cuando se presiona el boton back
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the leave dialog and pauses, as the
        // close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Metodos ADs
    //------------------------------------------------------
    //--------- InterstitialAd Methoden:-------------------
    //------------------------------------------------------

    //neue Anfrage eines interstitial Ad Instanz
    private void requestNewInterstitial() {
        //AdRequest Object erstellen und auf den Interstitial Ad attachen
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // This is called from onCreate and again from the onAdClosed listener, each time with a
        // newly built request.
        mInterstitialAd.loadAd(adRequest);
    }

    //Methode für das Laden des Payloads in das AdView
    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so banner load results never change the screen.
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

    //die AdView verwalten
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity; the null check covers calls
        // made before the field is set.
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
        // The timer held in countDownTimer is cancelled before the banner is destroyed. The flags
        // are not changed here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog cerrar rutina
    private class DialogCerrarRutina{
        /**
         * Constructing this object builds and shows the dialog at once, so callers keep the
         * reference only to trigger that. The close icon and the continue button only dismiss the
         * dialog, which leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key also dismisses it and leaves the
            // screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Returns to Clase20Activity and shows the interstitial before this screen finishes.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Intent para volver a la clase
                    Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);
                    //enseño el anuncio
                    mInterstitialAd.show();
                    // Setting isCanceled lets the running countdown stop itself on its next tick.
                    // The dialog is then dismissed and this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
