/*
 * Runs one timed exercise step of a workout plan. It shows the exercise title and the exercise GIF
 * loaded from assets, and counts down 40 seconds in 100 ms ticks on a text timer and a rotated
 * progress bar. When the count reaches zero it can whistle and speak the exercise name, depending
 * on the "pito" and "voz" preferences, then opens MainActivity5 and clears the task. Pause, info,
 * share, close and back all set isPaused; the running timer sees the flag on its next tick and
 * cancels itself. Resume starts a fresh timer from timeRemaining. The left and right arrows set
 * isCanceled and jump straight to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks and every click handler read and write the same three fields: isPaused,
 * isCanceled and timeRemaining. Any new control that stops the countdown must set one of the two
 * flags rather than cancelling the timer directly, or a stale tick could overwrite timeRemaining.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate and then copied into final locals, because the
     * anonymous listeners capture those locals.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif, ejercicioVideo;
    /**
     * Name that is spoken when the user goes back to the previous step, while ejercicioName is
     * spoken when moving forward or when the countdown ends.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Sent with every ad request as the test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * True while the countdown is stopped by the user; the continue button acts only when this is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, so that neither timer does anything after
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last value in milliseconds that a running tick reported; resume restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //dialog about
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the plan info dialog stops the GIF and pauses the countdown, which stays paused
        // until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //cuadro de dialogo para info. de CLASES
                new DialogInfoClases6Nivel3Entreno16(Pause_5.this);
            }
        });

        //contenido
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The GIF is read by this file name from the app's assets folder, not from drawable
        // resources.
        ejercicioGif = "z38.gif";
        ejercicioVideo =  "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; on IOException
        // the view simply stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer5 indicator with colorRojo by replacing its pixels' colour (SRC_IN),
        // keeping only the icon's shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //dialog info ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras under the keys titulo, desc, gif and
                // video; renaming a key on one side breaks the other.
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        //banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //load preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);

        //load duration
        String durationtring = "40";
        // Duration is in seconds, so 40 gives a 40000 ms countdown, and duration * 10 = 400 is the
        // divisor that maps remaining milliseconds onto progress.
        duration = Integer.parseInt(durationtring);


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);


        //Countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            //ticks
            public void onTick(long millisUntilFinished) {
                // Pause and navigation only set these flags, and the next tick, at most 100 ms
                // later, calls cancel(). A tick that fires after a flag is set never updates
                // timeRemaining.
                if (isPaused||isCanceled){
                    cancel();
                }
                else {
                    // Whole seconds are truncated, so 39999 ms shows as 39 and the last 999 ms
                    // show as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining ms / 400: 40000 gives 100, 20000 gives 50 and 399
                    // gives 0, so the bar empties as time runs out.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished;

                }

            }

            //final
            public void onFinish() {
                // A finish that arrives after a pause or a navigation is ignored, so it cannot
                // start a second screen change.
                if (isPaused || isCanceled) return;
                //sonido pito de final
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz control del reloj
                if (sharedPref.getBoolean("voz", true)) {
                    String listo = ejercicioName;
                    ttsManager.initQueue(listo);
                }
                //paso intermedio entre ejercicios
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so Back
                // from MainActivity5 does not return to earlier steps.
                finishAffinity();
            }
        }.start();//cierre  Countdown


        //dialog cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button both opens the exit dialog and pauses; choosing to continue in
                // the dialog only dismisses it, so the countdown stays paused.
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen, so time does
                // not run while the user is away.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        //DESPAUSA
        ImageView despausa = findViewById(R.id.continuar);
        despausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the click while running prevents a second timer from being started
                // alongside the first.
                if (!isPaused) return;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_go);
                }
                //retomar gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // timeRemaining is the value from the last tick before the pause, so the pause
                // loses at most one 100 ms tick.
                long milisTime = timeRemaining;//se obtiene el tiempo restante
                // The old timer is cancelled explicitly before being replaced, because the field
                // is about to point at a new instance.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //continuar cuenta desde el tiempo restante
                countDownTimer = new CountDownTimer(milisTime, 100) {
                    //ticks
                    public void onTick(long millisUntilFinished) {//cada 0.1 segundos se llama este metodo, DESDE EL TIEMPO RESTANTE!!
                        if (isPaused||isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so resuming at 15000 ms
                            // shows 15000 / 400 = 37 and the bar continues from where it stopped
                            // instead of refilling.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;//se va actualizando el tiempo restante
                        }

                    }
                    //final
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //voz control del reloj
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String listo = ejercicioName;
                            ttsManager.initQueue(listo);
                        }

                        //paso intermedio entre ejercicios
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();//cierre  Countdown

            }
        });



        //PAUSA ON CARD
        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only stops the GIF and sets the flag; the timer itself is cancelled by
                // its own next tick.
                isPaused = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }
            }
        });


        //IR ATRAS
        ImageView ejerciciobackward = findViewById(R.id.left);
        ejerciciobackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that the current timer cancels itself and its onFinish
                // returns early, even though finish follows at once.
                isCanceled = true;
                //voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String listo = ejercicio0Name;
                    ttsManager.initQueue(listo);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows call finish only, so the activities below this one
                // in the task stay in place.
                finish();
            }
        });


        //IR ADELANTE
        ImageView ejercicioforward = findViewById(R.id.right);
        ejercicioforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String listo = ejercicioName;
                    ttsManager.initQueue(listo);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }//cierre oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts again every time the screen becomes visible, independent of isPaused; the
        // countdown restarts only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        //boton atras sistema llama dialog
        new DialogCerrarRutina(Pause_5.this);
        // super is not called, so the system back key never leaves directly; it opens the exit
        // dialog and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner, non-static class, so its buttons can set isCanceled and call finish and startActivity
     * on the enclosing activity.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by touching outside it or by pressing back,
            // which, like the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //cerrar dialog y salir de la activity
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled makes a pending tick or finish of the paused timer do nothing
                    // while the plan screen is opened.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish only schedules the activity to close, so startActivity still runs on
                    // the next line.
                    finish(); // esto cerrará esta activity
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class);//y lanzamos Clase6Nivel3Entreno16
                    startActivity(intent);
                }
            });

            // Continue only closes the dialog; the user still has to press the continue control to
            // restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built on every call, and the same banner view is loaded once per
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build(); // Prepara el adRequest
        mBottomBanner.loadAd(adRequest); // Carga el anuncio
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
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused together with the activity, so it does not keep working
        // while the screen is hidden.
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
        // Cancelling here stops ticks from touching views of a destroyed activity when the screen
        // is closed without setting a flag, for example by finishAffinity in onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }







}//clase
