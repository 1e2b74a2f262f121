/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, plays its GIF
 * from the assets, and counts down 35 seconds with a seconds label and a progress bar. Pause,
 * info, share, close and back-press set isPaused, and the running timer sees the flag on its next
 * tick and cancels itself; continuar then builds a fresh timer from timeRemaining. When the count
 * reaches zero, or the forward arrow is pressed, it may whistle or speak the next exercise, then
 * opens Pause_13 and finishes; the back arrow opens Pause_12 instead. A bottom ad banner follows
 * the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Passed to the ad request builder so requests from this device are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Length of the exercise in seconds, set to 35 in onCreate; it also scales the progress value,
     * so changing it changes both the timer and the bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * While true, every timer callback cancels the timer instead of updating the screen; only the
     * continuar button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a timer that is still running neither updates the
     * views nor navigates from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; continuar restarts the countdown
     * from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases;

        infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the timer itself; the flag makes it cancel on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity12.this);
            }
        });

        //TODO ejercicio de la rutina
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Video identifier handed to the detail screen under the "video" key.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z39);

        //TODO imagen y texto de la tool utilizada
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        TextView textoName = findViewById(R.id.titulo);
        textoName.setText(ejercicioName);

        //TODO imagen de la animacion
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        //TODO ejercicio
        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes; on
            // IOException the view stays without animation and setup goes on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final locals so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //TODO imagen de la tool
        ImageView imageTool = findViewById(R.id.ejer12);
        imageTool.setImageResource(R.drawable.ic_tool_8);

        //TODO intent a la info del ejercicio
        LinearLayout intentInfo = findViewById(R.id.info);

        intentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the four exercise values under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Holds the "voz" (speech) and "pito" (whistle) switches, each read with a default of true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TODO Esto es para que me digas el número de segundos
        duration = Integer.parseInt("35");

        //TODO Pongo el anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TODO cuando presiono continuar se inicia el contador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer is running, so a second timer is never started over the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes where the last tick left off, e.g. paused at 20400 ms gives a new 20400
                // ms timer.
                long millisInFuture = timeRemaining;

                // The old timer may not have ticked since the pause, so it is cancelled before the
                // reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announces the restart by voice only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //TODO Hago la accion cuando presiono pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the timer and timeRemaining stay as they were at the last
                // tick until continuar is pressed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //TODO boton para ir atras
        ImageView bAtras = findViewById(R.id.left);
        bAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer, which keeps running after finish(), cannot
                // fire onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;

                    ttsManager.initQueue(pausa + ejer);
                }
                // Back goes to Pause_12, while forward and the natural end both go to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //TODO boton para ir adelante
        ImageView bAdelante = findViewById(R.id.right);
        bAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;

                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //TODO para cerrar la rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog with continuar or the X only dismisses it, so the countdown
                // stays paused until the continuar button on the screen is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //TODO para compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //TODO Esto es para la progressBar
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar upside down, so it fills from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TODO Esto sirve para inicializar el objeto TTSM
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TODO Empiezo el contador en cuanto inicia la Activity
        long millisInFuture = duration * 1000L; // milisegundos = segundos * 1000
        long countDownInterval = 100; // intervalo en el que se actualizará el contador, en este caso 100ms

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the timer stops itself within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reached zero after a pause or cancel must not advance to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    //TODO Esta función sirve para que actualice la animación
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown is left as it
        // is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //TODO para que me salga un dialog
    @Override
    public void onBackPressed() {
        // Back press opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //TODO Esta función se ejecutará cuando el contador llegue a cero
    private void onCountdownFinish() {

        //Cuando el contador llega a zero la barra tiene que estar vacia
        progressBar.setProgress(0);

        // Whistle first, then the spoken name of the next exercise, each behind its own
        // preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;

            ttsManager.initQueue(pausa + ejer);
        }

        // Same target as the forward arrow, without a transition, and this screen is finished so
        // it is not left in the back stack.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //TODO con este me salga la ventana de salida del programa
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less, transparent-background exit dialog; setCancelable(true)
         * lets back or an outside tap close it like the X does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the cancel flag so the paused timer cannot navigate, then
                    // finishAffinity closes this task's activities before the plan screen
                    // Clase7ActivityNivel_1 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    //TODO Esto es para que haya un banner abajo
    private void setUpBottomBanner() {
        // Builds a standard ad request with the test device added, then loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //TODO esto me ayuda en la pantalla de los anuncios
    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity so it does not keep working while the
        // screen is not in front.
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
        // Cancelling here stops timer callbacks from touching views after the activity is gone;
        // the banner is destroyed for the same reason.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
