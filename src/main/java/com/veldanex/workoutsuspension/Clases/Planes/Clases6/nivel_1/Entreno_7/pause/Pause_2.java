/*
 * Runs a 40-second rest countdown before the exercise named by string z15, showing its title,
 * animated GIF, a draining progress bar and the seconds left. Every button listener and the timer
 * callbacks share the isPaused and isCanceled flags, so pausing or leaving only sets flags, and
 * the running timer cancels itself on its next tick. The continue button builds a new timer from
 * timeRemaining, the value from the last unpaused tick. When time runs out, or the right arrow is
 * pressed, control moves to MainActivity2, while the left arrow goes to MainActivity1. The close
 * dialog returns to Clase6Nivel1Entreno7 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity{

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Created in onCreate and reloaded after each close, so the close dialog's salir button can
     * show it.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15 ;
    //VARIABLES DE SONIDO
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken cue in this activity goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    //VARIABLES TIEMPO
    private TextView textView;
    /**
     * Rest length in seconds. It is also the base of the progress divisor, so it must match the
     * length the first timer was built with.
     */
    private int duration;
    private ProgressBar progressBar;
    //PAUSAR ENTRENO
    private boolean isPaused  = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so that a timer still running cancels on its next tick
     * and its onFinish does not open MainActivity2 a second time.
     */
    private boolean isCanceled  = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting length for the timer that
     * continue builds. It stays 0 if no tick has run.
     */
    private long timeRemaining = 0;
    //DATOS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Previous exercise's name, spoken when the left arrow goes back to MainActivity1.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO DE CLASES DE SUSPENSION
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the countdown while the info dialog is open; only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused  = true;
                new DialogInfoClases6Nivel1Entreno7(Pause_2.this);

            }
        });

        //OBTENER DATOS
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, loaded below and also forwarded to DetailActivityClases as the gif
        // extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //OCULTAR EJER 11 A 15
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream = null;
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into a byte array for GifImageView. If it can't be opened,
            // the IOException is ignored and no bytes are set.
            final byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //CAMBIO Y TINTE EN 3º CIRCULO ROJO
        ImageView imageView9 = findViewById(R.id.ejer2);
        imageView9.setImageResource(R.drawable.ic_ejercicios);
        imageView9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN LOGO ARRIBA
        ImageView logo = findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_06);

        //INFORMACION
        final String title2 = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PAUSAR ANIMACION Y HACER INTENT A LA ACTIVIDAD DetailActivity
                gifImageView.stopAnimation();
                // The countdown stops at its next tick. On return, onStart restarts the GIF, but
                // the timer stays held until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                //PASO DE DATOS
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                //INICIALIZO ACTIVIDAD
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO INTRO
        TextView text2 = findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);

        //OBTENGO VALORES DE SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //OBTENGO VALOR ENTRENO
        String duracion = "40";

        //INICIALIZO TIEMPO
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side and drains that way as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //INICIALIZO SONIDO
        ttsManager = new TTSManager();
        // Initialised before the timer is built, because onFinish and the buttons speak through
        // it.
        ttsManager.init(Pause_2.this);


        //INICIO CRONOMETRO
        // duration is in seconds and CountDownTimer wants milliseconds, so 40 gives 40000 ms,
        // ticked every 100 ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        // The app's own helper CountDownTimer. Because cancel() is called from inside onTick, a
        // pause takes effect on the following tick, and the display and timeRemaining keep the
        // last unpaused values.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    //CAMBIO NUMERO DE SEGUN EL CRONOMETRO AVANZA
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //CAMBIO EL PROGRESO DEL PROGRESSBAR
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    //ALMACENO MS QUE QUEDA DESDE QUE SE PAUSA EL CRONOMETRO
                    timeRemaining = millisUntilFinished;

                }else {
                    //CANCELO EL COUNTDOWN SI SE PAUSA O SE CANCELA
                    cancel();
                }



            }
            public void onFinish() {
                // A timer that ends while paused, or after the screen was left, must not advance
                // to the next exercise.
                if (isPaused || isCanceled) return;

                //AL FINALIZAR PITA Y REPRODUCE TTS
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    // Announces the upcoming exercise, the same name shown as the title.
                    ttsManager.initQueue(ejer);
                }

                //RESTAURAR ROJO A NONE
                progressBar.setProgress(0);
                //LLAMAR SIGUIENTE ACTIVIDAD
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from MainActivity2 does not return to this rest screen.
                finishAffinity();

            }

        }.start();

        //BOTON CERRAR RUTINA
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's cerrar and continuar buttons only dismiss it, so the countdown
                // stays held until the continue button is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PAUSAR ANIMACION DE ESTA ACTIVIDAD Y SALIR
                gifImageView.stopAnimation();
                isPaused = true;
                // The chooser opens with the countdown held; the user resumes with continue on
                // return.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only after a pause, which keeps a second timer from starting while
                // one is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mContinuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last unpaused tick. For example, pausing at 23400 ms starts a
                // 23400 ms timer, and because progress still divides by duration*10, the bar picks
                // up at 23400/400 = 58.
                long timeRemaining1 = (timeRemaining);
                long countDownInterval = 100;

                // The old timer may not yet have reached its self-cancelling tick, so it is
                // cancelled explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, so any change to the display or to the finish
                // step must be made in both.
                countDownTimer = new CountDownTimer(timeRemaining1, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Besides holding the countdown, this path speaks sn_pause when voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mPausa);
                }
            }
        });

        //BOTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the still-running timer neither updates views nor fires
                // onFinish after this activity is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                // Goes back to the previous exercise. finish, unlike finishAffinity, removes only
                // this activity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                // Skips the rest at once, reaching the same screen as onFinish but without the
                // whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        if (!mInterstitialAd.isLoaded()){

        }
        // Loads a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //LLAMO A LA FUNCION INTERSTICIAL
        requestNewInterstitial();

    }


    //INICIAR GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen returns to the foreground, whatever isPaused
        // holds; the countdown itself is not resumed here.
        gifImageView.startAnimation();
    }
    //PAUSAR GIF
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; a countdown that is not flagged keeps running while the
        // screen is hidden.
        gifImageView.stopAnimation();
    }

    //ACCION AL PULSAR BACK Y ABRIR DIALOGO
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and holds the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the dialog from its constructor; callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like cerrar, leaving the
            // countdown held.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //BOTON SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //VUELVO A LA PANTALLA DEL ENTRENO
                    dialog.dismiss();
                    // Clears this task's activities, starts the training overview, then shows the
                    // interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                    mInterstitialAd.show();
                    // Makes any timer still running stop at its next tick and skip onFinish.
                    isCanceled = true;
                }
            });

            //BOTON CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();


        }

    }

    //BANNER INFERIOR
    private void setUpBottomBanner() {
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
        // Stops a running timer so its callbacks cannot touch views or start MainActivity2 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again from the interstitial's onAdClosed.
        mInterstitialAd.loadAd(adRequest);
    }

}
