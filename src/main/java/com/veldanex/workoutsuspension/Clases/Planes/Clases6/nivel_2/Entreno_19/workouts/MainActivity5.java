/*
 * Runs one timed exercise of a workout: it loads the exercise GIF from assets, counts 35 seconds
 * down with a text timer and a progress bar, and then hands over to a pause screen. Two flags
 * shared by all the handlers, isPaused and isCanceled, steer the countdown. Both timers check them
 * on every tick and in onFinish, so setting either one stops the count without moving on. Pausing
 * keeps the last tick in timeRemaining, and the play button builds a new timer from that value.
 * The arrows, the finished count and the exit dialog each leave this screen, while a bottom ad
 * banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    /**
     * Set by every control that interrupts the exercise (info, detail, pause, close, share, back,
     * both arrows). Only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It also feeds the progress divisor duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set only when the screen is being left (the arrows and the exit button) and cleared by play.
     * It keeps a late onFinish from opening a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick, which play resumes from. It stays 0 until the first
     * tick has run.
     */
    private long timeRemaining = 0;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton de informacion

        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself at its next tick, so the
                // count stops while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(MainActivity5.this);

            }
        });


        // Ejercicio

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name. It is read into the GIF view below and is also handed to the detail
        // screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // GifImageView takes the whole GIF as a byte array, so the asset is read fully into
            // memory first. An IOException leaves the view without GIF bytes, and the rest of the
            // screen still sets up.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final local copies that the detail listener below captures.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) this.findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Carga de datos

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 s, so the first timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //Cargar Anuncio PUB

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so pressing play during a running count does not start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value from the last tick before the pause. For example, pausing when the
                // display reads "20" resumes from something like 20350 ms rather than from 35000.
                final long totalTime = timeRemaining;
                // Cancelling the old timer first keeps a single countdown alive, even if the old
                // one had not yet seen the pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0. With duration 35 the divisor is 350,
                            // so 35000 ms gives 100 and 17500 ms gives 50.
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
                }.start();
                // The "voz" preference defaults to true, so speech is on unless it was turned off.
                if(sharedPref.getBoolean("voz",true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //PAUSAR
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The timer stops at its next tick, and timeRemaining
                // keeps the value of the last tick it displayed.
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        //IZQUIERDA
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer neither updates the views nor
                // calls onCountdownFinish once this screen is finishing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(textoPausa + ejercicio);
                }
                // Going left opens Pause_5 and announces this exercise's own name. Going right
                // opens Pause_6 and announces the next exercise, the same screen the finished
                // countdown opens.
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                // overridePendingTransition(0,0) removes the switch animation. finish() takes this
                // exercise off the back stack, so Back from the pause screen does not return here.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //DERECHA
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(textoPausa + ejercicio);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //CUADRO CERRAR

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses. Its continue button just dismisses it, so the count
                // picks up again only through play.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the system chooser with a fixed plain-text message. Like the other
                // controls, it pauses the exercise first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTEO CRONOMETRO

        progressBar = this.findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the other side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners that use it. Those listeners run only on clicks, which
        // cannot arrive while onCreate is still running.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long delay= duration *1000;
        // First countdown of 35000 ms, ticking every 100 ms, with the same tick and finish logic
        // as the timer built by play.
        countDownTimer = new CountDownTimer(delay, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or a cancel must not advance to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, even if the exercise is
        // paused. The timer itself stays stopped.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    //Boton SALIR
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Funcion SIGUIENTE Activity

    private void onCountdownFinish(){
        // A whistle plays if "pito" is on (default true). The announcement is the pausa string
        // followed by the next exercise's name.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String textoPausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(textoPausa + ejercicio);
        }

        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    //Cartel Opciones SALIR
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so Back dismisses the dialog and leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // isCanceled is set first so no timer callback can open Pause_6.
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity, and Clase6Nivel2Entreno19 is started.
                    isCanceled=true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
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

    /**
     * Requests one banner. The listener callbacks are empty, so loading and closing an ad change
     * nothing else on the screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set the adListener.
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

    @Override
    public void onResume() {
        super.onResume();
        // Guarded in case the banner view was not found.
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
        // Cancelled here so no tick touches the views or starts a pause screen after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
