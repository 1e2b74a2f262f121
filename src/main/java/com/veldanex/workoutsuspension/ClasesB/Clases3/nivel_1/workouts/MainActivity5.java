package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //Countdown
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    //GIF
    private GifImageView gifImageView;

    //SwitchPreference
    private SharedPreferences sharedPref;

    //Datos
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //AdMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Dejar la orientación "portrait"
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout de la aplicación
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening info, the close dialog or share only pauses. The user has to press
                // continue to start a new timer from timeRemaining.
                gifImageView.stopAnimation(); //parar el GIF
                isPaused = true; //pausar el Countdown
                new DialogInfoClases3Nivel1(MainActivity5.this); //abrir el diálogo
            }
        });

        /** DATOS PARA PASAR AL DIÁLOGO DEL EJERCICIO Y PANTALLA CON GIF */

        /** Lista de los ejercicios: */
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        // Establecer la imagen en la vista utilizando el recurso de imagen
        ImageView ejerImagen = (ImageView) findViewById(R.id.image);
        ejerImagen.setImageResource(R.drawable.clases_b_03);

        //Nombre del ejercicio
        TextView exerName = findViewById(R.id.titulo);
        exerName.setText(ejercicioName);

        //GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the GIF view is left empty and the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These final copies are captured by the click listener below and are fixed when onCreate
        // runs.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Herramienta del ejercicio
        ImageView ejerSpot = (ImageView) findViewById(R.id.ejer5);
        ejerSpot.setImageResource(R.drawable.ic_tool_8);

        /** IR A LA CLASE DETAILS A MIRAR EL GIF DEL EJERCICIO */
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //parar el GIF
                isPaused = true; //pausar el Countdown
                //Ir a la nueva actividad
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                //Enviar los datos a la nueva actividad
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                //Finalmente abrir la nueva actividad, DetailsActivityClases.class
                startActivity(intent);
            }
        });

        //Ocultar las barras de ejercicios mientras tanto
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //La preferencia de la voz (si lo va a hablar o no) y si va a pitar o no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //El countdown de la actividad
        duration = Integer.parseInt("25");

        //Banner de AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Clearing isCanceled here also revives the countdown after back or next set it,
                // but those buttons finish the activity, so in practice this only undoes a pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el CountDownTimer desde donde se quedó
                long intervalo = 100; // intervalo de tiempo para el CountDownTimer de progreso
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, intervalo) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This is the same pause and cancel check as the first timer. Both timers
                        // write timeRemaining, so whichever ticks last decides where the next
                        // resume starts.
                        if (!isPaused && !isCanceled) { //solo cuando esta corriendo
                            // Actualizar el texto del TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //guardar el tiempo restante
                        } else {
                            cancel(); // detener la cuenta regresiva si se inicia la pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, before any click can arrive,
                    // so it is never null here.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Button Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Button back to the previous exercise
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and cannot call onCountdownFinish after this activity has already moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String text = textoPausa + name;
                    ttsManager.initQueue(text);
                }
                // Back goes to the pause screen before this exercise, and next goes to the one
                // after it. These match the Pause_5 and Pause_6 imports.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // A zero transition makes the switch to the pause screen look like an in-place
                // change. finish() removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button Next
        ImageView next1 = (ImageView) findViewById(R.id.right);
        next1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String next2 = ejercicioNext;
                    String next = textoPausa + next2;
                    ttsManager.initQueue(next);
                }
                // This is the same destination as when the countdown ends naturally, so skipping
                // ahead and finishing lead to the same next step.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botones de cerrar y compartir actividad
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this); //llamar la clase Dialog
                gifImageView.stopAnimation(); //parar el GIF
                isPaused = true; //pausar el contador
            }
        });

        //Boton Share
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //parar el GIF
                isPaused = true; //pausar el contador
                //Compartir la aplicación en Social Networks
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /** CONTADOR Y BARRA DE PROGRESO */

        // Get ProgressBar object
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Set rotation (optional)
        progressBar.setRotation(180);
        // Get TextView object
        textView = findViewById(R.id.timer);
        // colocar voz en el contador
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds becomes 25000 ms. The tick of 100 ms makes the text and bar update ten times
        // a second, while the text shows whole seconds by integer division.
        final long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer by itself. The next tick sees the flag and
                // cancels it, and timeRemaining keeps the last value seen while running, so the
                // resume button can restart from there.
                if (!isPaused && !isCanceled) { //solo cuando esta corriendo
                    // Actualizar el texto del TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //guardar el tiempo restante
                } else {
                    cancel(); // detener la cuenta regresiva si se inicia la pausa
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        // SETUP AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested so that the next call to
        // show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so the exit button in the close dialog can show an ad later.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even if the countdown is still paused, because the
        // pause flag is left unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks through the close dialog, which is the
        // same path as the close button.
        new DialogCerrarRutina(MainActivity5.this); //llamar la clase Dialog
        gifImageView.stopAnimation(); //parar el GIF
        isPaused = true; //pausar el contador
    }

    // llamar la acción después de countdown
    private void onCountdownFinish() {

        // The countdown's last tick happens before zero, so the bar is cleared here to avoid
        // leaving a small sliver showing.
        progressBar.setProgress(0);

        //Para el pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Para el texto a voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next2 = ejercicioNext;
            String next = pausa + next2;
            ttsManager.initQueue(next);
        }

        //Ir a la nueva actividad de Pausa
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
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
        // The banner is assigned in onCreate before these lifecycle calls, but the null check
        // keeps the calls harmless either way.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial(){
        // The same test device ID is used as for the banner, so this device receives test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * CREAMOS LA CLASE DEL DIALOG PARA CERRAR EL ENTRENAMIENTO
     */
    private class DialogCerrarRutina {

        /**
         * The dialog shows itself as soon as it is constructed, so callers only need to create it
         * with new.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            //Ocultar el título por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Cerrar el diálogo con el botón físico de la carcasa
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // These views must exist in the cuadro_dialogo_cerrar_rutina layout. Otherwise setting
            // the listeners throws.
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el diálogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir del entrenamiento
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This clears the whole task, then opens the level screen and shows the
                    // interstitial if one has loaded. isCanceled stops the countdown from firing
                    // onCountdownFinish and navigating again.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            //Continuar con el entrenamiento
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
