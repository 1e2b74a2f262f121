/*
 * Runs one timed exercise screen. It shows an exercise name and GIF and counts down twenty seconds
 * on a label and a progress bar. When the countdown ends, it whistles, announces the next exercise
 * and opens the following pause screen. Buttons and dialogs only set the shared flags isPaused and
 * isCanceled. The running timer reads those flags on each tick, cancels itself, and leaves the
 * last remaining time in timeRemaining for Continue. The arrows jump to the previous or next pause
 * screen, close and back open an exit dialog, and a bottom banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Exercise length in seconds, fixed at 20 in onCreate. It gives the start time of 20,000 ms
     * and the progress divisor duration * 10 = 200.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicioNext holds the name of the following exercise. It is spoken both on the right arrow
     * and when the countdown completes.
     */
    String ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName, ejercicioNext;
    /**
     * Shared between the UI and the timer. The UI sets the flags, and each tick checks them to
     * decide whether to update or cancel. onFinish skips the end actions while either flag is set.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer timer;
    private long timeRemaining=0;//Variable para ir guardar el tiempo cuando se pulsala pausa
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView btn = (ImageView)findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog freezes the animation and the countdown, and only Continue
                // resumes the count.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(MainActivity5.this);
            }
        });

        ///////////////////////// DATOS PARA QUE FUNCIONE EL BOTÓN DE LA OPCIÓN INFO //////////////
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Used in the spoken cue for moving on, so the user hears which exercise comes next.
        ejercicioNext = getResources().getString(R.string.z73);
        ///////////////////////// FIN  DATOS PARA QUE FUNCIONE EL BOTÓN DE LA OPCIÓN INFO /////////////

        ImageView imageRutina = (ImageView) findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_06);

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory. If it cannot be opened, the exception is
        // ignored and the view shows no animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ///////////////////////   TOOLBAR  ////////////////////
        final String titu = ejercicioName;
        // Final copies, so the anonymous info listener can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageEjercicio = (ImageView) findViewById(R.id.ejer5);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

        //--------- enviamos al Activity detalle de ejercicio, via Intent (con putExtra) los datos necesarios ---
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the extras "titulo", "desc", "gif" and "video". On
                // return, onStart restarts the GIF, but the countdown stays paused until Continue.
                Intent intento1 = new Intent(MainActivity5.this, DetailActivityClases.class);
                intento1.putExtra("titulo", titu);
                intento1.putExtra("desc", des);
                intento1.putExtra("gif", g);
                intento1.putExtra("video", v);
                startActivity(intento1);
            }
        });
        ///////////////////////   FIN TOOLBAR  ////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Twenty seconds for this exercise.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Inicializamos Banners
        setUpBottomBanner();

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only while paused. It restarts from timeRemaining, which is
                // whatever the last unpaused tick stored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining =  timeRemaining;//Aquí entra el tiempo donde se pausó el reloj
                // The old timer is cancelled before a new one is built, so two timers do not both
                // drive the label and the progress bar.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on its next tick once pause or cancel is set. Within
                        // 100 ms of a pause the counter may still move, and a timer whose final
                        // tick has already passed can still reach onFinish.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with 8,300 ms left, integer division gives 8300 / 200 = 41
                            // for the bar, and the label shows "8".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Voice cues default to on when "voz" has never been saved.
                if(sharedPref.getBoolean("voz", true)){
                    String pausa_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa_continuar);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pausa_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_pausa);
                }
                // Only the flag is raised. The timer cancels itself on its next tick and keeps the
                // last stored timeRemaining.
                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set before navigating, so a late tick or onFinish of the old
                // timer does nothing. Pause_5 is then opened with no transition, and this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa_anterior = getResources().getString(R.string.pausa);
                    String anterior = ejercicioName;
                    ttsManager.initQueue(pausa_anterior + anterior);
                }

                Intent ejer_anterior = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(ejer_anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works like the left arrow, but it announces ejercicioNext and opens Pause_6. A
                // completed countdown also leads to Pause_6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa_siguiente = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa_siguiente + siguiente);
                }

                Intent ejer_siguiente = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(ejer_siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown in its constructor, so the instance is not kept.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise like info does. The chooser title is fixed English
                // text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech helper is created after the listeners that call it are registered.
        // Those listeners only run on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 * 1000 is computed as an int and then widened to 20,000 ms, with ticks requested
        // every 100 ms.
        long millis = duration * 1000; // Convert seconds to milliseconds
        timer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the user paused or left before the end, the whistle, the announcement and the
                // move to Pause_6 are all skipped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. The countdown stays paused
        // until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the exercise while the dialog
        // is open.
        new DialogCerrarRutina(MainActivity5.this);

            gifImageView.stopAnimation();
            isPaused = true;

    }

    /**
     * Exit confirmation dialog. The close icon and Continue only dismiss it and leave the exercise
     * paused. The dialog is cancelable, so tapping outside it has the same effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx){

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v2) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v2) {
                    // Exit sets isCanceled so the timer's callbacks stay inert. finishAffinity
                    // then finishes this activity and those below it in the task with the same
                    // affinity, and the overview screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent in = new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class);
                    startActivity(in);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v3) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    /**
     * Called only from a timer's onFinish, when neither flag is set. It zeroes the bar, plays the
     * cues that are enabled, opens Pause_6 with no transition and finishes, so a completed
     * exercise advances the same way as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String pausa_siguiente = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa_siguiente + siguiente);
        }

        Intent pausa_frio = new Intent(this, Pause_6.class);
        startActivity(pausa_frio);
        overridePendingTransition(0, 0);
        finish();
    }

    //Inicializamos banner en la parte inferior de la pantalla
    private void setUpBottomBanner(){
        // The request is built with the test device registered, and the listener callbacks are
        // empty. onResume, onPause and onDestroy pass the lifecycle on to the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

}
