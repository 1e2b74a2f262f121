package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts;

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
import android.view.animation.Animation;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // indica si la cuenta regresiva está en pausa
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // indica si la cuenta regresiva se canceló al salir del ejercicio
    private long timeRemaining = 0;//tiempo restante en progreso
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;//PARA BANNER INFERIOR
    private InterstitialAd mInterstitialAd;//PARA ANUNCIO INTERSTICIAL
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //ESTABLECE LA ORIENTACIÓN PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoFitnessClub = findViewById(R.id.buttonInfoClases);
        buttonInfoFitnessClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //se para la animación para que no se reanude al abrir el cuadro y se pausa el progreso
                gifImageView.stopAnimation();
                isPaused = true;
                //se llama al cuadro
                DialogInfoClases9Nivel3 dialogInfoClases9 = new DialogInfoClases9Nivel3(MainActivity3.this);
            }
        });

        //COLOCA EL GIF EN EL IMAGEVIEW Y ASIGNA SU NOMBRE AL TEXTV
        final String titulo, desc, gif, video;
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z44);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen keeps working
        // without the animation.
        try {
            //se convierte el GIF en un bytearray para poder configurarlo en gifImageView

            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //AQUÍ SE ASIGNAN LOS BYTES DEL GIF AL GIF IMAGE VIEW Y SE INICIA LA ANIMACIÓN
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //AQUI SE LLAMA EL CUADRO DE DIÁLOGO CUANDO SE CLICKEA EL BOTÓN PARA REGRESAR
        final ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //se para la animación para que no se reanude al abrir el cuadro y se pausa el progreso
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //AQUI SE ABRE EL SELECTOR PARA COMPARTIR CUANDO SE CLICKEA EL BOTÓN PARA COMPARTIR
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //se para la animación y se pausa el progreso
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
//CUANDO SE CLICKEA EL BOTÓN PAUSA, SE PARA EL GIF, EL TIEMPO DE CUENTA REGRESIVA Y SE PROCEDE A ESCUCHAR LA FRASE GUARDADA
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //AQUI SE LLAMA AL METODO PARA ACTIVAR EL TEXT TO SPEECH Y QUE LEA LA FRASE DE PAUSA
                //SE PREGUNTA PRIMERO SI LA CASILLA DE VOZ ESTÁ SELECCIONADA
                if(sharedPref.getBoolean("voz", true)) {
                    final String sntPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntPausa);
                }

                isPaused = true;
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start a new timer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            // Update the progress bar and text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer. It is still measured
                            // against the full duration, so the bar resumes from where it stopped
                            // rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Reset the progress bar to 0
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    final String sntDespausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntDespausa);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set before finishing so any tick still arriving cancels the timer
                // instead of touching this screen's views.
                isCanceled = true;
                final String sntPausa = getResources().getString(R.string.pausa);
                if(sharedPref.getBoolean("voz", true)) {
                    // Pause_3 is the rest screen before the current exercise, so the spoken phrase
                    // names this exercise.
                    ttsManager.initQueue(sntPausa + ejercicioName);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(Animation.ABSOLUTE, Animation.ABSOLUTE);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                final String sntPausa = getResources().getString(R.string.pausa);
                if(sharedPref.getBoolean("voz", true)) {
                    // Pause_4 is the rest screen before the next exercise, so it is announced by
                    // name, as onCountdownFinish does.
                    ttsManager.initQueue(sntPausa + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(Animation.ABSOLUTE, Animation.ABSOLUTE);
                finish();
            }
        });

        LinearLayout info1 = findViewById(R.id.info);
        // Final copies let the anonymous listener below capture these values.
        final String tit = titulo;
        final String d = desc;
        final String g = gif;
        final String v = video;
        //SE ESTABLECE LOS DATOS QUE CONTENDRA EL NUEVO ACTIVITY (DETAIL) QUE SE PASARAN
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //se para la animación para que no se reanude al abrir el cuadro y se pausa el progreso
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", d);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        //SE LLAMA AL SHAREDPREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //SE ESTABLECE LA DURACIÓN DEL EJERCICIO EN SEGUNDOS
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar makes it drain in the opposite direction as progress drops from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //SE INICIA LA CUENTA ATRÁS
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // Duration is in milliseconds, 100 milliseconds interval
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. Each tick checks the flags and, once
                // either is set, the timer cancels itself from inside its own tick, so
                // timeRemaining keeps the last value seen while running.
                if (!isPaused && !isCanceled)
                {
                    // Update the progress bar and text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full duration: dividing by duration * 10 is
                    // the same as millis * 100 / (duration * 1000). With duration 40, a tick at
                    // 20000 ms gives 20000 / 400 = 50, and the first tick near 40000 ms gives 100.
                    // duration must stay above zero or this divides by zero.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Reset the progress bar to 0
                onCountdownFinish();
            }
        }.start();

        // Load the ad asynchronously
        //AQUI SE LLAMA AL ANUNCIO DE BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // Preload the interstitial ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Once an interstitial is closed it cannot be shown again, so a new one is loaded
                // right away for the next exit.
                requestNewInterstitial();
            }
        });
        // The first interstitial is loaded here so it can be ready when the user leaves the
        // routine.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility, restarting when the screen returns to view and
        // stopping in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks for confirmation through the same dialog as the
        // close button and pauses the exercise meanwhile.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Handle the countdown finish event
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play the SoundPool.WHISTLE sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Play the siguiente sound
        if(sharedPref.getBoolean("voz", true)) {
            final String sntSiguiente = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sntSiguiente + ejercicioNext);
        }
        //AQUI SE LLAMA AL NUEVO ACTIVITY DE LA SIGUIENTE PAUSA
        Intent intent= new Intent(MainActivity3.this,Pause_4.class);
        startActivity(intent);
        overridePendingTransition(Animation.ABSOLUTE, Animation.ABSOLUTE);
        // finish removes this exercise from the back stack, so returning from the pause screen
        // cannot land here again.
        finish();
    }
    //MÉTODO PARA ANUNCIO INFERIOR
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused, resumed and destroyed along with the activity lifecycle. The null
        // checks cover calls made before the banner is found.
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
    //MÉTODO PARA ANUNCIO INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //ESTA CLASE CONTIENE EL CUADRO DE DIÁLOGO PARA LA CONFIRMACIÓN DE CANCELACIÓN DEL EJERCICIO (CUANDO CLICKEAN LA X)
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir2 = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes every activity in this task before the level screen is
                    // opened, so back from there does not return into the routine.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                    //Para mostrar ANUNCIO INTERSTICIAL
                    mInterstitialAd.show();
                    // Setting isCanceled stops the running timer on its next tick, so
                    // onCountdownFinish cannot open a pause screen after the user has left.
                    isCanceled = true;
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
