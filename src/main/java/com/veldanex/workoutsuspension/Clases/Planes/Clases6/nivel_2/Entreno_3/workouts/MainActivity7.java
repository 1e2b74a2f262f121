/*
 * Shows the exercise after MainActivity5's slot in the same workout sequence. It displays the
 * title, a GIF from assets and a countdown of `duration` seconds with a label and a rotated
 * progress bar. The timer and the buttons coordinate only through the isPaused and isCanceled
 * flags. The buttons set them, and the live timer cancels itself on its next tick after storing
 * the remaining milliseconds in timeRemaining, which Continue uses to start a replacement timer. A
 * countdown that runs out, or a tap on the forward button, opens Pause_15, and the back button
 * opens Pause_7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. The cue branches below call initQueue on it only when the
     * "voz" preference is true, which is the default when the key is missing.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It sets the 20000 ms start and is the scale of the progress
     * value, as duration * 10 ms per point.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Read by every tick and by onFinish. A true value makes the timer cancel itself, and only
     * Continue resets it to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only on the paths that leave this screen. It makes sure a timer reaching its end no
     * longer calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each tick that runs while neither flag is set. It stays 0 until the first tick,
     * and Continue restarts the timer from it.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken after the pausa string when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Used only as the test-device entry of the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * The setup here must bind progressBar and textView and create ttsManager before the first
     * timer is started, because ticks and cues use them. The ordering at the end of this method
     * keeps that true.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //FORZAR MODO VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Información
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; //Pausa contador
                // The countdown is paused, not cancelled, so it stays at its current value until
                // Continue.
                new DialogInfoClases6Nivel2Entreno3(MainActivity7.this);
            }
        });

        //Los strings según el idioma
        ejercicioName = this.getResources().getString(R.string.z102);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        // The asset opened below and also the "gif" extra handed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejercicioNext = this.getResources().getString(R.string.z37);

        //Imagen de portada
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Titulo del ejercicio
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar el gif desde assets
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // An asset that is missing or unreadable leaves the view without an animation. The
            // exception is swallowed, and the countdown still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ex){
        }

        // These locals hold the exercise data at this point for the detail listener.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView image1 = (ImageView)findViewById(R.id.ejer7);
        image1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener((new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; //Pausa contador

                // The detail screen receives the titulo, desc, gif and video extras. The countdown
                // stays paused when the user comes back from it.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);
            }
        }));

        //Pitidos, voz y cuenta atrás
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 20-second countdown, so the first timer starts at 20 × 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        //Anuncios inferiores
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view is looked up just above, because setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        //Seguir
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when paused, so a second tap while the countdown runs cannot start
                // another timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // reanudar
                isCanceled = false;

                // Example: pausing with 7,480 ms left starts a new 7,480 ms countdown, which first
                // shows "7".
                long timeRemainingCopy = timeRemaining;

                if (countDownTimer != null) {
                    // The flags are shared by every timer ever created, so a previous timer that
                    // has not yet seen the pause would start ticking again once isPaused is false.
                    // Cancelling it keeps a single timer in charge.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200 ms per point: 20000 ms gives
                            // 100, 7480 ms gives 37, and anything below 200 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer can reach its end after the flags were set but before another
                        // tick cancelled it. This return stops it from moving the workout forward.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Texto oral
                if (sharedPref.getBoolean("voz", true))  {
                    String remainingSeconds = MainActivity7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(remainingSeconds);
                }
            }
        });

        //PAUSAR
        ImageView pausarv = findViewById(R.id.pausa);
        pausarv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops now, but the countdown keeps running until its next tick sees the
                // flag and cancels itself.
                gifImageView.stopAnimation();
                //Texto oral
                if (sharedPref.getBoolean("voz", true)) {
                    String remainingSeconds = MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(remainingSeconds);
                }
                isPaused = true; //Pausa contador
            }
        });


        //BOTONES AVANZAR -RETROCEDER-
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set together with isPaused so the running timer stops on its next
                // tick instead of finishing. That finish would otherwise also open Pause_15.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String remainingSeconds = MainActivity7.this.getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(remainingSeconds+name);
                }

                // No transition animation, and finish drops this screen, so back from Pause_7 does
                // not return here.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // This stops the running timer for the same reason as the back button, so leaving
                // for Pause_15 does not trigger a second launch from onFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))  {

                    String remainingSeconds = MainActivity7.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(remainingSeconds+next);
                }

                // Same destination as a natural finish, but without the whistle.
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the user picks in the dialog, the countdown stays paused. Only the
                // Continue control on the screen resumes it.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true; //Pausa contador
            }
        });

        //Imagen de compartir
        ImageView imageView = findViewById(R.id.buttonShare);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; //Pausa contador

                // Crear un intent implícito para abrir las opciones de compartir
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Sends fixed plain text through the system share chooser.
                intent.setType("text/plain");

                // Aquí puedes especificar el contenido del enlace a compartir
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Iniciar la actividad de compartir con las opciones de aplicación
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all listeners are set; they call initQueue only when tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //COMIENZO DE LECTURA exacta
        long timeInMilliseconds = duration * 1000;
        // First countdown, started last so the views and ttsManager it may touch are already set.
        // The second argument, 100, is the tick interval.
        countDownTimer = new CountDownTimer(timeInMilliseconds,100){

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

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
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so the GIF animates again after a return
        // from another screen even while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

     @Override
    public void onBackPressed() {
        //Acción para cuando se pulsa el botón de cerrar
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true; //Pausa contador
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog. The caller does not keep the instance.
         */
        private DialogCerrarRutina(Context mainActivity) {
            final Dialog dialog = new Dialog(mainActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch acts like Cerrar and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Cerrar and Continuar both just dismiss the dialog; resuming is left to the Continue
            // control on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag stops the countdown so it cannot open Pause_15 while the task is
                    // being closed.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task that share its
                    // affinity, then starts the Clase6Nivel2Entreno3 screen.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {

        //Fin de ronda
        progressBar.setProgress(0);

        // The "pito" preference, true by default, controls the whistle, which only a natural
        // finish plays.
        if (sharedPref.getBoolean("pito", true))  {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Texto oral
        if (sharedPref.getBoolean("voz", true))  {

            String remainingSeconds = MainActivity7.this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(remainingSeconds+next);
        }

        // The same Pause_15 screen the forward button opens, reached here with no transition and
        // with this screen finished.
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()  {
        // DEVICE_ID is added as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Add AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.

            }
        });

    }

    // Reanudar
    @Override
    public void onResume() {
        super.onResume();
        // Reanudar su anuncio.
        if (mBottomBanner != null) {
            // The null check covers lifecycle calls made when onCreate never bound the banner.
            mBottomBanner.resume();
        }
    }

    // Pausar
    @Override
    public void onPause() {
        super.onPause();
        // Pausar su anuncio
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destruir
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Only the timer currently in the field is cancelled here. Any timer it replaced was
            // cancelled by Continue.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
