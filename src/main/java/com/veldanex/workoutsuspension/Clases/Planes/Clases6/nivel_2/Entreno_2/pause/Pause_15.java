/*
 * Runs a 50-second rest countdown before an exercise, then opens that exercise's screen,
 * MainActivity15. onCreate fills the screen with the upcoming exercise's name, GIF and details
 * link, starts a timer that updates a seconds label and a progress bar, and wires the buttons.
 * Pausing is cooperative: buttons only set isPaused or isCanceled, and the timer's next tick sees
 * the flag and cancels itself, leaving timeRemaining for the continue button to restart from. A
 * timer that ends unpaused can play a whistle and speak the name before switching screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The length of the rest in seconds. It sets the timer's length and is also the divisor in the
     * progress formula, so both stay consistent if it changes.
     */
    private int duration;
    /**
     * Set by every button that interrupts or leaves the countdown. It is cleared only by the
     * continue button, and the timers read it on each tick and at the end.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen, so a tick or onFinish that arrives later does nothing
     * and cannot start another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;

    //Banner
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //Fin Banner

    String ejercicio0Name;
    /**
     * Shown as the title, and spoken when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Evitar que la actividad gire
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(Pause_15.this);
            }
        });

        //Datos detail clase
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // Passed to the details screen under the video key without any further use here.
        ejercicioVideo = "kJTcAzsC1Go";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Establecemos el gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the GIF asset cannot be read, the exception is swallowed and the view stays empty
            // while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // You can ignore this.
        }

        //Cambiando imagen layaout prev/next
        ImageView ejer10 = findViewById(R.id.ejer10);
        // SRC_IN paints every opaque pixel of the icon with the red colour, so slot ejer10 stands
        // out from the other exercise icons.
        ejer10.setImageResource(R.drawable.ic_ejercicios);//Cambiar aqui
        //Cambiando color de ejer10
        Context context = getApplicationContext();
        int color = ContextCompat.getColor(context, R.color.colorRojo);//Cambiar aqui
        ejer10.setColorFilter(color, PorterDuff.Mode.SRC_IN);


        //Cambiando imagen ajustada layout info
        ImageView imgInfo = findViewById(R.id.image);
        imgInfo.setImageResource(R.drawable.clases_06);//Cambiar aqui

        //Info clase
        //Hace click en el layout info y se ve la informacion sobre el ejercicio
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown. It stays paused after the user comes
                // back until the continue button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo1);//Envio el nombre del ejercicio para recibir datos
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        //Ocultando imagenes de id no use
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed string parsed to the int 50, not a value read from
        // sharedPref.
        String time = "50";

        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised here, before any button or timer can call initQueue.
        ttsManager.init(this);
        //CountDownTimer para la progressBar
        long milliseconds = duration*1000;
        // A tick every 100 ms means a pause takes effect within about a tenth of a second of the
        // flag being set.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {//Cada milisegundos detecta este if:
                // When a flag is set, the timer cancels itself from inside its own tick.
                // timeRemaining then keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49900 ms shows as 49 and anything under 1000
                    // ms shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 500. So 50000 ms gives 100, 25000 gives 50 and
                    // 499 gives 0: the value is the percent left of the full rest.
                    int getProgress = (int) ((millisUntilFinished / (duration*10)));
                    progressBar.setProgress(getProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a timer that runs out after a pause or exit from playing sounds
                // or opening the next screen.
                if (isPaused || isCanceled) return;
                //Se reproduce el pito si esta habilitado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Activamos el TextToSpeech si esta habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }
                progressBar.setProgress(0);
                //code after the timer ends
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity. Back from MainActivity15 then does not return to this
                // pause or earlier screens.
                finishAffinity();
            }
        }.start();

        //Boton de cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the flag is set, so the timer stops at its next tick.
                // Closing the dialog without exiting leaves the countdown paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton de compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                // The countdown is paused before the system share chooser opens, and it stays
                // paused after the chooser closes.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Boton de continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored while the timer runs, so a second timer can never start
                // beside a running one.
                if (!isPaused) return;
                //Activamos el TextToSpeech si esta habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //CountDownTimer para la progressBar
                long milliseconds = timeRemaining;
                // By this point the flags have been cleared, so an old timer that has not ticked
                // since the pause would start running again. Cancelling it here keeps only one
                // timer alive.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {//Cada milisegundos detecta este if:
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The formula still divides by the full duration, so progress picks up
                            // where it stopped. Resuming from 30000 ms shows 60.
                            int getProgress = (int) ((millisUntilFinished / (duration*10)));
                            progressBar.setProgress(getProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Activamos el TextToSpeech si esta habilitado
                        if (sharedPref.getBoolean("voz", true)) {
                            String textSpeak = ejercicioName;//ใช้เล่นเสียงชื่อท่า
                            ttsManager.initQueue(textSpeak);
                        }
                        progressBar.setProgress(0);
                        //code after the timer ends
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0); //0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton de pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick, and the remaining time survives for the
                // continue button.
                isPaused = true;
                //Activamos el TextToSpeech si esta habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeak);
                }
            }
        });

        //Boton anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so neither tick nor onFinish of the running
                // timer can open a second screen after this one.
                isCanceled = true;
                //Activamos el TextToSpeech si esta habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = ejercicio0Name;
                    ttsManager.initQueue(textSpeak);
                }
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation
                finish();
            }
        });

        //Boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Activamos el TextToSpeech si esta habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = ejercicioName;//ใช้เล่นเสียงชื่อท่า
                    ttsManager.initQueue(textSpeak);
                }
                // The rest is skipped and the same screen opens as when the timer ends, but only
                // this activity is finished.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF on each return to the foreground, whether or not isPaused is set.
        // The countdown itself is not touched here or in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses, instead of closing the activity directly.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Creado para salir del workout
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the paused timer can never run onFinish. The
                    // activity is then finished, and the workout's class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog. isPaused stays true, so the countdown
                    // resumes only through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the ad into the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //Banner
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a call arriving before the banner field is set.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    //Banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    //Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest timer is referenced. Cancelling it stops ticks and onFinish from
        // touching views or starting activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //Fin Banner

}
