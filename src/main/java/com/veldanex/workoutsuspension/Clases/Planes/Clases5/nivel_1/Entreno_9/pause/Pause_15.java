/*
 * Runs a 55-second rest screen before the next exercise, showing that exercise's name and GIF and
 * a link to its details. A custom CountDownTimer updates a seconds label and a progress bar. When
 * it finishes, it whistles and speaks the name according to the "pito" and "voz" preferences, then
 * opens MainActivity15. Every button and both timers share isPaused and isCanceled. Setting either
 * flag makes the running timer cancel itself on its next tick and skip its finish. timeRemaining
 * keeps the last ticked time, so continue can start a fresh timer from it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The ejercicio fields hold the upcoming exercise's data. They are set once in onCreate and
 * captured by the listeners and timers.
 */
@SuppressWarnings("deprecation")
public class Pause_15 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * This is the rest length in seconds, set to 55 in onCreate. Both timers divide by duration *
     * 10, so progress runs from 100 down to 0 over the full rest, even after a resume.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * It is passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Pause, info, share, close and back all set this flag. While it is true, a running timer's
     * next onTick calls cancel() and onFinish returns early.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * The left, right and exit actions set this flag when leaving the screen, so the old timer
     * cannot fire its finish afterward.
     */
    private boolean isCanceled = false;
    /**
     * This holds the milliseconds left at the last unpaused tick. It starts at 0 and becomes the
     * length of the timer the continue button builds.
     */
    private long timeRemaining = 0L;

    ImageView ejer8; ////vacio
    ImageView ejer9; ////vacio
    ImageView ejer10;
    ImageView ejer11; ////vacio
    ImageView ejer12; ////vacio
    ImageView ejer13; ////vacio
    ImageView ejer14; ////vacio
    ImageView ejer15; ////vacio


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


/////////////////////////////////////////////////////////////////////////////////


        ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the rest: the GIF stops, and isPaused halts the timer at
        // its next tick. Closing that dialog does not resume anything; only the continue button
        // does.
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno9 dialog_info_entreno9 = new DialogInfoClases5Nivel1Entreno9(Pause_15.this);

            }

        });


/////////////////////////////////////////////////////////////////////////////////////////

        // Info Entreno

        ejercicio0Name = getResources().getString(R.string.z32);

        // ejercicio0Name is spoken when the left button goes back, and ejercicioName when moving
        // on. The GIF name, description and video strings describe the upcoming exercise.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc= getResources().getString(R.string.Desc_z64);
        ejercicioGif ="z64.gif";
        ejercicioVideo="kJTcAzsC1Go";

        ejer11 =  findViewById(R.id.ejer11);
        ejer12 =  findViewById(R.id.ejer12);
        ejer13 =  findViewById(R.id.ejer13);
        ejer14 =  findViewById(R.id.ejer14);
        ejer15 =  findViewById(R.id.ejer15);

        // The row has fifteen exercise icons and this workout uses ten, so icons 11 to 15 are
        // hidden.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        // Nombre del ejercicio
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);


        // Mostrar el gif con la librería
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as bytes. An IOException is caught and ignored, which leaves
        // the view without an animation.
        try {
            // Get Gif from Assets
            InputStream inputStream = null;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // Start Gif
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

/////////////////////////////////////////////////////////////////////////////////////////////////////

        ImageView img13 = findViewById(R.id.ejer10);
        // SRC_IN keeps the icon's shape but replaces its colors with red, which sets slot 10 apart
        // from the others.
        img13.setImageResource(R.drawable.ic_ejercicios);
        img13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // Info ejercicio

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView img14 = findViewById(R.id.image);
        img14.setImageResource(R.drawable.clases_05);
        LinearLayout linearLayout01 = findViewById(R.id.info);
        // The final copies above are what this anonymous listener captures. A tap pauses like the
        // other buttons and passes the four values to DetailActivityClases under the keys titulo,
        // desc, gif and video.
        linearLayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });


        /////////////////////////////////////////////////////////////////////////////////////////////

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner uses it.
        setUpBottomBanner();

/////////////////////////////////////////////////////////////////////////////////////////////////////////

        // TextView Descanso

        TextView text2 = findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);




        ////////////////////////////////////////////////////////////////////////////////////////////////

        // Timer and TextToSpeech

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string is parsed to an int, which gives 55 seconds.
        String duration1 = "55";
        duration = Integer.parseInt(duration1);
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it shrinks toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTSManager is set up before the timer starts, because onFinish and several buttons queue
        // speech through it.
        ttsManager.init(this);

        // The timer runs for 55 * 1000 = 55000 ms and ticks every 100 ms.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Once paused or canceled, the timer stops itself instead of updating, and
                // timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {

                    // For example, at 27500 ms left the label shows 27 and progress is 27500 / 550
                    // = 50. At 55000 ms progress is 100. Integer division truncates both values.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {cancel();}
            }

            public void onFinish() {
                // This guard keeps a finish that arrives after a pause or a jump away from
                // whistling, speaking or opening another screen.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}

                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);}

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_15.this,com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. Back from MainActivity15 therefore does not return here.
                finishAffinity();
            }

        }.start();

/////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Cerrar Rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Asking to close pauses the rest. Choosing continue in that dialog only dismisses
               // it, so the timer stays stopped until the continue button here is used.
               DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

/////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Compartir app

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Share Intent

                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });


/////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Continuar

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                        // The tap is ignored unless the rest is paused, so continuing during a
                        // running countdown never starts a second timer.
                        if (!isPaused) return;

                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                    // This local shadows the duration field. The new timer runs only for the time
                    // left, but progress still divides by the field. With 20000 ms left, for
                    // example, the bar resumes at 20000 / 550 = 36 rather than refilling.
                    long duration = timeRemaining;

                    // The previous timer is canceled before its reference is replaced, so only the
                    // new timer can reach onFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration, 100) {
                        public void onTick(long millisUntilFinished) {

                            if (!isPaused && !isCanceled)  {

                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int length = (int) (millisUntilFinished / (Pause_15.this.duration * 10));
                                progressBar.setProgress(length);
                                timeRemaining = millisUntilFinished;

                            }else {cancel();}
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;

                            // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String name = ejercicioName;
                                ttsManager.initQueue(name);
                            }
                            progressBar.setProgress(0);

                            Intent i = new Intent(Pause_15.this,com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity15.class);
                            startActivity(i);
                            overridePendingTransition(0,0);
                            finishAffinity();

                        }

                    }.start();

            }

        });

/////////////////////////////////////////////////////////////////////////////////////////////////////

//  PAUSA CONTINUAR

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only pauses; resuming is done by the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

///////////////////////////////////////////////////////////////////////////////////////////////////

        // Ejercicio anterior / siguiente

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags stop the current timer from finishing and opening MainActivity15
                // after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_15.this,com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Unlike onFinish, this calls finish(), which closes only this activity.
                finish();

            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_15.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.workouts.MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }

        });


    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////


    // Animación del Gif

    @Override
    protected void onStart() {
        super.onStart();
        // This runs each time the activity becomes visible and restarts the GIF whatever isPaused
        // holds. The timer is not touched here.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////


    // On Key Back

    @Override
    public void onBackPressed() {

            // Back opens the close-routine dialog and pauses, and super.onBackPressed is not
            // called. The back key alone therefore never leaves this screen.
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

            gifImageView.stopAnimation();
            isPaused = true;

        }


////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // AdMob

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device, and the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


//////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        // Resume the AdView.
        super.onResume();
        // The null checks let these lifecycle calls run even if the banner view was never
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Canceling here keeps the timer from calling onFinish and starting MainActivity15 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * As an inner class, it can set the activity's isCanceled flag and call finish and
         * startActivity directly. Callers pass the activity itself as the Dialog's context.
         */
        private DialogCerrarRutina(Context applicationContext) {

            final Dialog dialog = new Dialog(applicationContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);



            // Close dialog

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Close Rutina y vuelta a la pantalla principal

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a pending timer cannot open
                    // MainActivity15; Clase5Nivel1Entreno9 is opened instead.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                }

            });

            buttonCont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This only dismisses the dialog. isPaused stays true, so the rest remains
                    // paused.
                    dialog.dismiss();

                }

            });



            dialog.show();

        }

    }


}
