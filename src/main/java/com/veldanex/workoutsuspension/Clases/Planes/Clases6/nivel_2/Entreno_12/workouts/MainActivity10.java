/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF read from assets and
 * a 40-second countdown with a progress bar and seconds text, then opens a rest screen. The fields
 * isPaused and isCanceled are shared by every button handler and every CountDownTimer, and a tick
 * that sees either flag cancels its own timer. Pausing keeps the last remaining time so resuming
 * can start a new timer from it. Spoken cues and a whistle depend on the "voz" and "pito"
 * preferences, both true by default, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {


    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate only after all click listeners are set, which is fine
     * because no listener can fire before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted; set by pause, info, details, share, close and back, and
     * cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the timer as abandoned when the user leaves via the arrows or the exit dialog; resume
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; resume builds its new timer
     * from this value, and it starts at 0 before any tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also used as the progress divisor in each tick.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Text and asset names for this exercise, filled once in onCreate; ejercicioNext names the
     * following exercise for the spoken cue.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById (R.id.buttonInfoClases);
        buttonInfo.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and pauses the countdown, whose next
                // tick then cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno12(MainActivity10.this);
            }
        });

        ejercicioName = getResources ().getString (R.string.z64);
        ejercicioDesc = getResources ().getString (R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources ().getString (R.string.z33);

        ImageView imagenBackdrop=(ImageView) findViewById (R.id.image);
        imagenBackdrop.setImageResource(R.drawable.clases_06);

        // Set Title
        TextView titv=(TextView) findViewById (R.id.titulo);
        titv.setText(ejercicioName);

        // Get the view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Set bytes from any source...
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails the exception is
            // ignored and the view simply gets no animation.
            byte[] bytes = IOUtils.toByteArray(MainActivity10.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        // Final local copies are captured by the click handler below, so the detail screen
        // receives the values set just above.
        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        ImageView equip =  findViewById (R.id.ejer10);
        equip.setImageResource (R.drawable.ic_tool_8);

        LinearLayout materiales = (LinearLayout) findViewById (R.id.info);
        materiales.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown so it does not run out while that
                // screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent (MainActivity10.this, DetailActivityClases.class);


                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Boton para continuar el temporizador
        final  ImageView iniciar = (ImageView) findViewById(R.id.continuar);

        //Boton para pausar el temporizador
        final  ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // duracion fija del ejercicio en segundos
        duration = Integer.parseInt("40");


        //-------------- AdMob banner ---------------//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //-------------- AdMob banner ---------------//


        iniciar.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is already running are ignored; only a paused screen
                // can resume.
                if (!isPaused) return;

                // Restart the GIF animation
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Create a new CountDownTimer instance with the remaining time
                long remainingTime = timeRemaining;
                // Any earlier timer is cancelled before replacing the field, so only one timer
                // updates the views at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled CountDownTimer is not restarted; it
                // counts down from the saved timeRemaining with 100 ms ticks.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining milliseconds divided by duration*10, so with
                            // duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives
                            // 50, using integer division.
                            int progress = (int) ((millisUntilFinished / (duration*10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    public void onFinish() {
                        // A timer that finishes after the user paused or left must not open the
                        // rest screen a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //-----------------------------------------------------------------------
                //Texto a vos para el temporizador
                if (sharedPref.getBoolean("voz",true)){

                    String idioma = getResources ().getString (R.string.sn_weiter);
                    // Sends the resume cue text to ttsManager only when the "voz" preference is
                    // true.
                    ttsManager.initQueue(idioma);
                }
            }


        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick, at most
        // 100 ms later, and timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Texto a vos para el temporizador
                if (sharedPref.getBoolean("voz",true)){
                    String Halt = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue(Halt);
                }

                isPaused = true;
            }
        });

        //ir a la pantalla de descanso sin finalizar el bloque
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer at its next tick and keeps a late
                // onFinish from also navigating.
                isPaused = true;
                isCanceled = true;
                //Texto a vos para el temporizador
                if (sharedPref.getBoolean("voz",true)){
                    String textoPausa = getResources ().getString (R.string.pausa);
                    String name = ejercicioName;
                    // The spoken cue joins the pause text with this exercise's name, with no
                    // separator added.
                    ttsManager.initQueue(textoPausa + name);

                }
                //Abre el Temporizador
                Intent intent = new Intent (MainActivity10.this, Pause_10.class);
                // Goes back to the rest screen Pause_10 instead of the one used after finishing;
                // overridePendingTransition(0, 0) removes the transition and finish() drops this
                // screen from the back stack.
                startActivity (intent);
                //Cancelar animacion
                overridePendingTransition(0, 0);
                //cerrar la actividad actual
                finish();
            }

        });

        //saltar al siguiente ejercicio sin esperar que el temporizador acabe
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward behaves like the countdown ending: it opens Pause_11 and
                // announces the next exercise, but without the whistle.
                isPaused = true;
                isCanceled = true;
                //Texto a vos para el temporizador
                if (sharedPref.getBoolean("voz",true)){
                    String textoPausa = getResources ().getString (R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textoPausa + next);
                }
                //Abre el Temporizador
                Intent intent = new Intent (MainActivity10.this, Pause_11.class);
                startActivity (intent);
                //Cancelar animacion
                overridePendingTransition(0, 0);
                //cerrar la actividad actual
                finish();
            }
        });

        ImageView buttonClose = findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                // The dialog is built and shown by the constructor; the countdown is paused while
                // it is open.
                new MainActivity10.DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown and GIF, then offers the text through a system
                // chooser for ACTION_SEND with plain text.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String app_url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                sendIntent.setType("text/plain");

                Intent sendIntentChooser = Intent.createChooser(sendIntent, "Share with");
                startActivity(sendIntentChooser);

            }
        });

        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it shrinks from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Texto a vos para el temporizador
        ttsManager = new TTSManager ();
        ttsManager.init(this);

        //-----------------------------------------------------------------------
        //prepare the timer for the countdowntimer
        long duration2 = duration * 1000;


        // First countdown, started as soon as the screen is created; its tick and finish logic
        // matches the timer built by the resume button.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    // Seconds shown are truncated, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration*10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Called whenever the screen becomes visible, and it restarts the GIF even if the
        // countdown is paused.
        super.onStart();

        // Reinicia la animación cuando la actividad es visible de nuevo
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();

        // Detiene la animador cuando la actividad deja de ser visible
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it shows the exit dialog and pauses, as the close button
        // does.
        new MainActivity10.DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner, non-static class, so its listeners can set isCanceled and call finishAffinity and
     * startActivity on the enclosing activity; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons, leaving isPaused true, so the countdown stays halted until resume is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer as abandoned before the activities are closed, so a pending
                    // tick or finish does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity and those below it with the same affinity, then opens
                    // the plan screen Clase6Nivel2Entreno12 as a fresh start.
                    finishAffinity();

                    Intent intent1 = new Intent (getApplicationContext(), Clase6Nivel2Entreno12.class);
                    startActivity(intent1);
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

    //accion al terminar la cuenta atras
    private void onCountdownFinish() {

        // Reset the progress bar
        progressBar.setProgress(0);

        //Play Pfeife nach Trainingsende
        if (sharedPref.getBoolean("pito",true)){
            // The whistle plays only when the "pito" preference is true.
            SoundPool.playWhistle (getApplicationContext ());
        }
        //Texto a vos wenn Training beendet ist
        if (sharedPref.getBoolean("voz",true)){

            String pausa = getResources ().getString (R.string.pausa);
            String next = ejercicioNext;
            // The cue joins the pause text with the next exercise's name.
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent (MainActivity10.this, Pause_11.class);
        startActivity (intent);
        //Cancelar animacion
        overridePendingTransition(0, 0);
        //cerrar la laufenden activity
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Listener callbacks are left empty, so loading and closing the ad change nothing on
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate, and the null check covers calls made before it is
        // assigned.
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
        // Cancelling here stops further ticks from updating views, or onFinish from starting a
        // rest screen, after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
