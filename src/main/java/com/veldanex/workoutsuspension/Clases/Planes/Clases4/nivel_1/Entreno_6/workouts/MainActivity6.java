package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    ////CONTADOR////
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    ////BANNER////
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //Device ID
    private AdView mBottomBanner; //declare your banner

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Aquí se para el GIF cuando cerramos el dialog box.
                gifImageView.stopAnimation();
                //Aquí se evita que cuando el dialog box está abierto, se reinicie el contador de tiempo y/o descanso.
                isPaused = true;

                DialogInfoClases4Nivel1Entreno6 infoClases = new DialogInfoClases4Nivel1Entreno6(MainActivity6.this);
            }
        });
        /////////////

        //DATOS
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // The file name must match an asset exactly; it is also passed on to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);


        //Importar imagen para Bloque Activity
        ImageView view = (ImageView) findViewById(R.id.image);
        view.setImageResource(R.drawable.clases_04);

        TextView headerTextView = (TextView) findViewById(R.id.titulo);
        headerTextView.setText(ejercicioName);


        //Configurando GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // This local shadows the field but finds the same view, so the field used elsewhere
            // shows the loaded GIF.
            GifImageView gifImageView = findViewById(R.id.gifImageView);

            // Reads the whole GIF from assets into memory; if the file is missing, the IOException
            // is swallowed and the view stays empty while the timer still runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) { }


        //Configurando boton Info (traer datos del ejercicio)
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        ImageView imageView = findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Aquí se para el GIF mientras se está en la clase ejercicio detalle.
                gifImageView.stopAnimation();
                //Aquí se evita que cuando se está en detalle del ejercicio, se reinicie el contador de tiempo y/o descanso.
                isPaused = true;

                // Opening the detail screen pauses the count; it only starts again when the user
                // presses continue.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //////////

        //////////

        //CONTADOR CUENTA REGRESIVA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Declarar sharedPref
        // Exercise length in seconds; the progress formula above and below depends on this being
        // in seconds.
        duration = Integer.parseInt("40"); //Aquí se define el tiempo en segundos.

        ////////////
        ////BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ///////////////////
        /////////////////

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                ////CONTADOR////
                gifImageView.startAnimation();
                // Reanudar el GIF
                isPaused = false;
                isCanceled = false;
                // Reanudar el countdown desde el último tiempo restante
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cancelled while paused stays cancelled; resuming relies on the
                        // new timer created by the continue button, not on this one.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is in seconds, so duration * 10 is one hundredth of the
                            // full length in milliseconds; with 40 s, 25,000 ms left gives 25000 /
                            // 400 = 62, a percentage of the 40 s exercise.
                            int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, but these clicks can only
                    // happen after onCreate returns, so it is set by then.
                    ttsManager.initQueue(siguiente);  }
            }});
        //////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Aquí se para el GIF.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pa);
                }
                //Aquí se detiene el contador de tiempo.
                isPaused = true;
            }});
        //////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes any running timer cancel itself on
                // its next tick, so it cannot reach onFinish and open a second rest screen after
                // this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    pausa += ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                // Going left opens the rest screen before this exercise and announces this
                // exercise's name; going right opens the one after and announces the next
                // exercise.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing 0, 0 removes the switch animation so moving between exercise and rest
                // screens looks seamless.
                overridePendingTransition(0, 0);
                finish();
            }});
        //////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    pausa += ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
        //////////
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(MainActivity6.this);
                //Aquí se para el GIF cuando cerramos el dialog box.
                gifImageView.stopAnimation();
                //Aquí se evita que cuando el dialog box está abierto, se reinicie el contador de tiempo y/o descanso.
                isPaused = true;
            }});
        //////////
        ImageView boton_compartir = findViewById(R.id.buttonShare);
        boton_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detiene el GIF para compartir mediante la APP
                gifImageView.stopAnimation();
                //detiene el contador de tiempo para compartir mediante la APP
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }});
        //////////

        //CONTADOR SONIDO pito
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the remaining time
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The setting is in seconds while CountDownTimer works in milliseconds: 40 becomes 40,000
        // ms, counted down in 100 ms ticks.
        long duration = this.duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage as on resume: 40,000 ms left gives 100, 4,000 ms left gives
                    // 10; it stays tied to the original duration even when a timer restarts from
                    // timeRemaining.
                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible again, even if the count is still
        // paused.
        super.onStart();
        // Reanudar el GIF cuando la Activity vuelve a estar visible
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener el GIF cuando la Activity deja de estar visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        //Aquí se para el GIF cuando cerramos el dialog box.
        gifImageView.stopAnimation();
        //Aquí se evita que cuando el dialog box está abierto, se reinicie el contador de tiempo y/o descanso.
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: clears the bar, plays the whistle and announces the next
     * exercise when those settings are on, then replaces this screen with the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both "pito" and "voz" default to true, so sound and speech are on until the user turns
        // them off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            pausa += ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        // finish() after startActivity keeps this exercise off the back stack, so back from the
        // rest screen does not return here.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //METODOS BANNER
    private void setUpBottomBanner() {
        // Marks this device as a test device for the ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //(5) type the code here that you want to execute after ad has been closed
            }

            @Override
            public void onAdLoaded() {
                //(4) type the code here that you want to execute if ad has successfully loaded
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against lifecycle calls made before the banner is found in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    } //(6) need this when Activity lifecycle changes to onResume()
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    } //(7) need this when Activity lifecycle changes to onPause()
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    } //(8) need this when Activity lifecycle changes to onDestroy()
    //METODOS BANNER - FIN


    //INICIO DE DIALOG BOX
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the system back key also closes the dialog, leaving the count paused.
            dialog.setCancelable(true); //Boton "Atras de Android" ==true o ==false
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR DIALOG BOX
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            //BOTON SALIR DE LA RUTINA
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled so any timer still ticking cancels itself instead
                    // of opening a rest screen after leaving.
                    isCanceled = true;
                    // Clears this screen and every screen below it in the task, then starts the
                    // workout overview screen afresh.
                    dialog.dismiss();
                    finishAffinity(); // cierra la actividad actual y todas las actividades anteriores
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class)); // vuelve a la pantalla del entreno
                }});

            //BOTON CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            dialog.show();
        }}
    //INICIO DE DIALOG BOX - FIN
}
