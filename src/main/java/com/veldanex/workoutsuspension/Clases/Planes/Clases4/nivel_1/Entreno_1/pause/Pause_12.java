/*
 * A rest screen shown between two exercises of a workout: it counts down 45 seconds while showing
 * the next exercise's name, GIF and icons, then plays a whistle and/or speaks the exercise name
 * according to the "pito" and "voz" preferences and opens MainActivity12. Every button handler and
 * both CountDownTimer instances share two flags, isPaused and isCanceled: handlers only set them,
 * the timer's next tick cancels itself, and Continue builds a fresh timer from timeRemaining, the
 * value the last running tick stored. Left and right skip the rest and open MainActivity11 or
 * MainActivity12, while back and close open a dialog whose exit button returns to
 * Clase4Nivel1Entreno1 and shows an interstitial ad. A bottom banner follows the activity's pause,
 * resume and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Dispositivo de prueba para admob
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ////////////////generador de voz//////////////////
    private TTSManager ttsManager = null;


    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds: times 1000 it gives the timer's milliseconds, and times 10 it
     * is the divisor that turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by Continue; while true,
     * ticks cancel the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the dialog's exit button; like isPaused it stops
     * ticks and onFinish, and it is cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue passes this value as the
     * length of the new timer, so the count resumes where the last tick left it, give or take one
     * 100 ms interval.
     */
    private long timeRemaining = 0;

    ////////////////////integrar gifs////////////////////////
    private GifImageView gifImageView;

    ////////Variables de datos del ejercicio/////////
    String ejercicio0Name;
    /**
     * Data of the exercise that follows this rest: shown as the title, loaded as the GIF asset,
     * spoken when the rest ends and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ////////////////////////////////////banner de admob//////////////////////////////////////
    private AdView mBottomBanner;

    ////////////////////////////////////anuncio intersticial//////////////////////////////////////
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //orientación de pantalla solo modo vertical//
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /////////////////////////Boton de info/////////////////////////////////////////
        ImageView mDetalle = (ImageView) findViewById(R.id.buttonInfoClases);
        mDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before building the info dialog; the
                // countdown stays stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 cd = new DialogInfoClases4Nivel1Entreno1(Pause_12.this);
            }
        });

        //////////////////////////////// Obtener info del ultimo ejercicio //////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z33);


        /////////////////////////////////////////Enviar Datos del ejercicio siguiente///////////////
        ejercicioName = getResources ().getString (R.string.z55);
        ejercicioDesc = getResources ().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        /////////////////////////////////////////Nombre ejercicio/////////////////////////////////
        TextView mName = (TextView) findViewById(R.id.titulo);
        mName.setText(ejercicioName);

        ////////////////////////////////integración de los gif/////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array and hands it to the view; if opening or
            // reading fails, the exception is dropped and the view is left without bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ////////////////////////Icono de partes del cuerpo /////////////////////////////////
        ImageView ejer12 =  findViewById(R.id.ejer12);
        ejer12.setImageResource (R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        /////////////////////////////////////Imagen del Plan/////////////////////////////
        ImageView mImagen =  findViewById(R.id.image);
        mImagen.setImageResource (R.drawable.clases_04);


/////////////////////////////////////intent para ir a DetailActivity con datos//////////////////////////////
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen, so after coming back the
                // user has to press Continue to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ////////////////////////////////////////////CODIGO ADMOB BANNER//////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded here; onPause, onResume and onDestroy then pause, resume and
        // destroy it with the activity.
        setUpBottomBanner();

        ////////////////////////////////////temporizador tiempo de ejecución/////////////////////////////////
        TextView mPausa  = (TextView) findViewById(R.id.textPausa);
        mPausa.setText (R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) this.findViewById (R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite side, so it visibly
        // drains as the count falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //////////////////////////// hablar el contenido Text to Speech //////////////////
        ttsManager = new TTSManager ();
        ttsManager.init(this);

        // Ticks every 100 ms for 45,000 ms. Example: at 30,500 ms left the label shows 30 and the
        // progress is 30500 / 450 = 67 by integer division, falling from 100 at the start towards
        // 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished){
                // Pause, info, share, close and navigation only set the flags, and the next tick
                // cancels the timer, so up to 100 ms can pass after a click before it stops.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a timer reaching its end after a flag was set; without it a
                // paused or abandoned screen could still sound the whistle and open the next
                // exercise.
                if (isPaused || isCanceled) return;

                //////////////////////////////// Properties for Sound //////////////////
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext ());
                }
                //////////////////////////// Properties for Voice //////////////////
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue (ejercicioName);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the next exercise starts without this rest screen behind
                // it.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();



        //////////////////////////BOTÓN PARA CERRAR LA RUTINA////////////////////////////////
        ImageView mCerrar = (ImageView) findViewById(R.id.buttonClose);
        mCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cd = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////////////compartir dialogo///////////////////////////////
        ImageView mCompartir = (ImageView) findViewById(R.id.buttonShare);
        mCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //////////////////////////Boton Continuar////////////////////////////////////////
        ImageView mAdelante = (ImageView) findViewById(R.id.continuar);
        mAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this check, a press during a running countdown would restart it from the
                // last stored tick.
                if (!isPaused) return;

                //////////////////////////// hablar el contenido Continuar //////////////////
                if (sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (sn_weiter);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer with the remaining time
                long remainingTime = timeRemaining;

                // The old timer only cancels itself on its next tick, so a Continue pressed within
                // 100 ms of a pause could leave it running; cancelling it here keeps it from
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext ());
                        //////////////////////////// Properties for Voice //////////////////
                        if (sharedPref.getBoolean("voz", true)){
                            ttsManager.initQueue (ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //////////////////////////////////// PAUSA ////////////////////////////////////
        ImageView mPause = (ImageView) findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the GIF and the flag change here; the timer stops on its next tick and
                // timeRemaining keeps the last value for Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                //////////////////////////// hablar el contenido Pausa //////////////////
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (sn_pause);
                }

            }
        });

        ///////////////////////////Botón para ejercicio anterior//////////////////////////
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that neither timer callback can act after leaving;
                // finish() closes only this screen, unlike the finishAffinity used when the rest
                // ends.
                isPaused = true;
                isCanceled = true;

                //////////////////////////// hablar el contenido //////////////////
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue (ejercicio0Name);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ///////////////////////////Botón siguiente ejercicio//////////////////////////
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and opens the next exercise at once, speaking
                // its name first when voice is enabled.
                isPaused = true;
                isCanceled = true;

                //////////////////////////// hablar el contenido //////////////////
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue (ejercicioName);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //////////////////////////////////forma 1 anuncio intersticial///////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }



//Muestra el GIF

    ///////////////////////////Inicio del GIF/////////////////////////
    @Override
    protected void onStart(){
        super.onStart();
        // Runs each time the activity becomes visible again, for example after returning from the
        // detail or share screens, so the GIF can play while the countdown itself stays paused
        // until Continue.
        gifImageView.startAnimation();
    }
    ///////////////////////////Para el GIF/////////////////////////
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    ///////////////// Muestra el cuadro para cerrar la rutina //////////////////
    @Override
    public void onBackPressed(){

        // Back does not leave the screen: it opens the close dialog and pauses the countdown.
        DialogCerrarRutina cd = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /////////////////////////////CUADRO DE DIALOGO /////////////////////////
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the dialog in its constructor. The close icon and the continue button
         * only dismiss it, leaving the countdown paused until the screen's own Continue button is
         * pressed.
         */
        private DialogCerrarRutina(Context ctx)
        {
            final Dialog dialog = new Dialog (ctx);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();

                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this task's activities and opens the plan screen, then shows the
                    // interstitial; isCanceled keeps the timer from opening the next exercise
                    // afterwards.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class);
                    startActivity(intent);


                    mInterstitialAd.show();



                    isCanceled = true;
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss ();

                }
            });

            dialog.show ();
        }
    }


    ////////////////////////////// Inicio anuncio Google admob bottom banner /////////////////////////
    /**
     * Load main bottom banner Ad.
     */
    private void setUpBottomBanner() {
        // Requests made with a registered test device ID receive test ads on that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test a device
                .build();

        mBottomBanner.loadAd(adRequest);
        // Listen to Ad lifecycle events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Null check, because these callbacks can run when the banner field has not been set.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that it cannot tick or open MainActivity12 after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    ////////////////////////////// Fin anuncio Google admob bottom banner /////////////////////////

    //////////////////////////////// inicio algoritomo para crear un nuevo anuncio//////////////////////////
    private void requestNewInterstitial()
    {
        // Builds a new request each time, with the same test device as the banner, so every call
        // reloads the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test a device
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //////////////////////////////// Fin algoritomo para crear un nuevo anuncio//////////////////////////

}
