package com.veldanex.workoutsuspension.Clases.Clases20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    
    /**
     * Read by setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer activeTimer;
    private boolean isCanceled = false;
    /**
     * Holds the value of the last tick that ran and stays 0 until the first one. The continue
     * timer starts from this value, so whatever ran after the last tick is counted again.
     */
    private long timeRemaining = 0;//en milisegundos
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;



    /**
     * Sets up the exercise screen and starts the countdown at once, so the workout runs without
     * any press. Every button only changes the flags, timers and screens set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SOLO VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z41);
        ejercicioDesc = getResources().getString(R.string.Desc_z41);
        // An asset file name, opened through getAssets() below rather than as a resource id.
        ejercicioGif = "z41.gif";
        ejercicioVideo = "dfI5p6mjDFo";
        // Spoken when moving on to Pause_10, either by skipping forward or when the timer runs
        // out.
        ejercicioNext = getResources().getString(R.string.z42);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);


        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory. If the asset cannot be opened, the error is
            // ignored and the view stays without animation.
            byte[] gifByteArray = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the info click listener can pass them to DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        ImageView imEjer = findViewById(R.id.ejer9);
        imEjer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the timer. The user has to press continue to restart
                // the countdown.
                isPaused=true;

                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        // Default preferences, read for the "voz" and "pito" switches.
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Length of this exercise in seconds. Both timers and the progress formula depend on it,
        // and a value of 0 would make the progress step divide by zero.
        duration = Integer.parseInt("40");


        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Like the details screen, this pauses the countdown, and only continue restarts
                // it.
                new DialogInfoClases20NoEquip(MainActivity9.this);

            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;//Reiniciar el countDownTimer al boton continuar
                isCanceled = false;
                // The old timer normally cancelled itself on a paused tick. Cancelling it again
                // makes sure it cannot tick or finish next to the new one.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                activeTimer = new CountDownTimer(timeRemaining, 100) {
                    //timeRemaining es el tiempo restante en milisec y el 100 es el los milisec normal es 1000 pero lo uso para la animacion del circulo
                    public void onTick(long millisUntilFinished) {
                        // Both flags are checked on every tick, so pausing only stops the timer at
                        // the next tick, up to 100 ms later. The timer cannot be resumed once
                        // cancelled; continue always builds a new one.
                        if (!isCanceled && !isPaused) {
                            // Integer division truncates, so 39950 ms shows 39 and the last second
                            // shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));//Esto es lo que cambia en la pantalla del timer
                            // Progress is remaining time as a percentage of the full duration:
                            // millis / (duration * 10) equals millis * 100 / (duration * 1000).
                            // With duration 40 and 20000 ms left, 20000 / 400 gives 50, so the bar
                            // counts down from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));//Esto rota el circulito
                            progressBar.setProgress(progress);
                            // Only running ticks update this, so a paused tick leaves the value
                            // the user last saw.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancela el countdown actual si la actividad está en pausa o se ha cargado una nueva actividad
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end while paused or after the screen is left
                        // must not move on to Pause_10.
                        if (isPaused || isCanceled) return;
                        // Cuando el countdown termina, realiza las acciones necesarias y carga la siguiente actividad
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue follows the "voz" preference, which defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);}
            }
        });



        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continua);}
                // The running timer is not cancelled here. It sees the flag on its next tick and
                // cancels itself, and pressing pause again only repeats the spoken cue.
                isPaused = true;
            }
        });

        ImageView buttonVolver = findViewById(R.id.left);
        buttonVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción cuando se hace clic en el ImageView
                // Pone el countdown actual en pausa o lo cancela
                isPaused = true;
                // isCanceled, and not just isPaused, keeps the continue button from restarting
                // anything. Then this screen finishes and Pause_9 opens, which is the previous
                // step in the routine.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nomEjercicio = ejercicioName;
                    // The spoken text is the pause string directly followed by the exercise name;
                    // no separator is added here.
                    ttsManager.initQueue(pausa+nomEjercicio);

                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the switch between routine
                // screens has no animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acción cuando se hace clic en el ImageView
                // Pone el countdown actual en pausa o lo cancela
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nomEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa+nomEjercicio);

                }
                // Skipping forward goes to Pause_10, the same screen the timer opens when it runs
                // out, and it announces the next exercise name.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });





        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i= new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The workout stays paused after sharing until continue is pressed.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that it fills from the bottom left while the remaining
        // percentage drops.
        progressBar.setRotation(180); // Rotar el progressbar 180 grados para empezar desde abajo a la izquierda
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager is created only here, after all the click listeners are set. The listeners
        // use it when they run, so it must exist before any of them fire; it is null until this
        // line.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Runs for duration * 1000 ms, 40000 ms for 40, with a 100 ms tick so the circular bar
        // moves smoothly. The text still shows whole seconds.
        activeTimer = new CountDownTimer(duration * 1000, 100) { //el duration * 1000 es el tiempo total en milisec y el 100 es el los milisec normal es 1000 pero lo uso para la animacion del circulo
            public void onTick(long millisUntilFinished) {
                // Same rule as the continue timer: a pause or cancel flag stops this timer on its
                // next tick, and timeRemaining keeps the last value shown so a new timer can pick
                // up from there.
                if (!isCanceled && !isPaused) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//Esto es lo que cambia en la pantalla del timer
                    // Same percentage as in the continue timer: 40000 / 400 gives 100 at the
                    // start.
                    int progress = (int) (millisUntilFinished / (duration * 10));//Esto rota el circulito
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancela el countdown actual si la actividad está en pausa o se ha cargado una nueva actividad
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Cuando el countdown termina, realiza las acciones necesarias y carga la siguiente actividad
                onCountdownFinish();

            }
        }.start();



    }
    /**
     * Starts the GIF each time the screen becomes visible. This also restarts it after onStop,
     * even while the timer stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar el Gif cuando la actividad esté visible
        gifImageView.startAnimation();
    }


    /**
     * Builds and shows the close-routine dialog from its constructor, so creating one is enough to
     * show it. Tapping outside or using the close or continue buttons only dismisses it; the
     * workout stays paused until continue on the main screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            // A window feature must be requested before setContentView, so this order is required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog without closing the routine.
            dialog.setCancelable(true);
            // The transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only marks this screen to close, so startActivity below still runs.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);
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
    @Override
    protected void onStop() {
        super.onStop();
        // Detener el Gif si la actividad ya no está visible
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave the screen. It pauses the workout and asks through the close dialog
     * instead.
     */
    @Override public void onBackPressed () {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It plays the whistle if "pito" is on and speaks the
     * next exercise if "voz" is on; both default to true. Then it moves to Pause_10 and finishes
     * this screen so it is not left on the back stack.
     */
    private void onCountdownFinish() {
        // Realiza las acciones necesarias cuando el countdown termina
        progressBar.setProgress(0);


        // The whistle and the spoken cue are separate switches, so either one, both or neither can
        // play.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nomEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa+nomEjercicio);}
        // Carga la siguiente actividad
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Loads the bottom banner ad; called from onCreate.
     */
    private void setUpBottomBanner() {



        // Requests sent from the device registered as DEVICE_ID are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Specify handlers for certain ad events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * The banner's pause, resume and destroy calls follow the activity lifecycle. The null checks
     * matter only if one of these runs before onCreate has set the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Call the pause method of your ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A timer still running when the screen is destroyed is cancelled here instead of being
        // left to tick.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        // Call the destroy method of your ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
