/*
 * Runs a single timed exercise screen inside a workout sequence. It shows a title, an animated GIF
 * read from assets, and a 35-second countdown drawn as digits and a progress bar, optionally
 * announced by text-to-speech. Most controls never call the timer directly: the pause, info,
 * detail, share and close actions set isPaused, and the running timer's next unpaused check sees
 * the flag and cancels itself, while the resume button builds a fresh timer from timeRemaining.
 * Going back, skipping forward or letting the countdown reach zero starts Pause_10 or Pause_11 and
 * finishes this activity, and the close dialog can instead clear the activities and reopen the
 * plan screen.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Animation is stopped whenever the exercise is paused and restarted on resume or onStart.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Hold length in seconds, parsed from the literal "35" in onCreate; both timers and the
     * progress formula read it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True while the user has stopped the exercise; ticks that see it cancel their timer, and only
     * the resume button sets it back to false.
     */
    private boolean isPaused =false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a tick or onFinish arriving afterwards neither updates views
     * nor starts the finish sequence.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value, so it is still 0 if a pause comes before any such tick.
     */
    private long timeRemaining = 0;
    //Anuncio
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Bloquea la orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        //CUADRO DE DIALOGO INFORMACIÓN
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausa el Gif
                gifImageView.stopAnimation();
                //Pausa la cuenta atrás
                isPaused = true;

                //Abre el cuadro de información
                new DialogInfoClases6Nivel2Entreno19(MainActivity10.this);

            }
        });


        //EJERCICIO
        //TITULO
        ejercicioName = getResources().getString(R.string.z65);
        //DESCRIPCIÓN
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        //GIF
        ejercicioGif = "z65.gif";
        //VIDEO
        ejercicioVideo =  "BCW8kgr8D9c";
        //GUARDAR SIGUIENTE EJERCICIO
        ejercicioNext = getResources().getString(R.string.z74);
        //IMAGEN
        ImageView imageEjercicio = (ImageView)findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_06);
        //MUESTRA TITULO EN LA VENTANA
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        //FUNCIÓN PARA EL GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without animation while the timer still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //ENVIAR DATOS
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //OPCIÓN
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);



        //ABRIR DETAILACTIVITY -- EL USUARIO VE EL VIDEO + DESCRIPCIÓN
        LinearLayout objInfo = (LinearLayout)this.findViewById(R.id.info);
        objInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivitySingleTons();

            }
            // Pauses before opening the detail screen so the countdown does not run while the
            // video and description are shown; on return, onStart restarts the GIF but the timer
            // stays paused until continue is pressed.
            private void startActivitySingleTons() {

                //Pausa el Gif
                gifImageView.stopAnimation();
                //Pausa la cuenta atrás
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });


        //VOZ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //HOLD
        String tiempo = "35";
        // Parses to duration = 35, so the first timer below runs 35 * 1000 = 35000 ms.
        String tiempoTexto = String.valueOf(tiempo);
        duration = Integer.parseInt(tiempoTexto);


        //Init Anuncio
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //CONTINUAR EJERCICIO
        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so this handler can never start a
                // second timer next to the active one.
                if (!isPaused) return;
                //Reanuda el GIF
                gifImageView.startAnimation();

                //Reanuda el timer. y borra los estado true.
                isPaused = false;
                isCanceled = false;

                // Cancels the old instance before replacing it so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the saved remaining time, with the same 100 ms tick
                // and the same progress formula as the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progreso de 100 (inicio) a 0 (fin)
                            int x = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }


                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // With voice on (true when the preference is unset) the resume is announced;
                // ttsManager is assigned later in onCreate, but clicks only arrive after onCreate
                // returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String listo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(listo);
                }
            }
        });



        //PAUSAR RUTINA
        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Tapping pause again while already paused repeats this announcement, since
                // nothing checks isPaused here.
                if (sharedPref.getBoolean("voz", true)) {
                    //Anuncia la pausa
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        //IR A LA ANTERIOR - EJERCICIO
        ImageView iv_left = (ImageView)this.findViewById(R.id.left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Detiene el timer
                isPaused = true;
                // Setting both flags makes the current timer cancel on its next tick and keeps
                // onFinish from also launching Pause_11 after this screen is gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    ttsManager.initQueue(pause+text1);
                }

                //Ir a la pausa anterior
                 Intent ii = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(ii);

                // Zero animation ids make the switch between exercise and pause screens immediate.
                overridePendingTransition(0,0);

                finish();
            }
        });


        //IR A LA SIGUIENTE - EJERCICIO
        ImageView iv_right = (ImageView)this.findViewById(R.id.right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Detiene el timer
                isPaused = true;
                // Mirrors the previous-button path but speaks the next exercise's name and opens
                // Pause_11, the same screen onCountdownFinish opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(pause+text1);
                }

                //Ir a la siguiente pausa
                Intent ii = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(ii);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //CERRAR RUTINA
        ImageView buttonClose = (ImageView)this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // Opening the dialog and setting the flag happen in the same click, so the countdown
            // stops at its next tick while the dialog is up.
            public void onClick(View v) {

                //Muestra cuadro de dialogo para cerrar la rutina
                new DialogCerrarRutina(MainActivity10.this);



                //pause
                gifImageView.stopAnimation();
                //Pausa el timer

                isPaused = true;





            }
        });


        //COMPARTIR ENTRENO
        ImageView buttonShare = (ImageView)this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //El botón compartir pausa el ejercicio
                gifImageView.stopAnimation();
                //Pausa el timer
                isPaused = true;

                // Shares only a plain-text store link through the system chooser; the exercise
                // stays paused after returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");//Uso de tipos MIME || Setear MIME, si sólo quieres compartir texto, text/plain
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                //Setear mensaje
                startActivity(Intent.createChooser(intent,"Share with"));//Muestra la hoja de intenciones en Android
            }
        });





        //PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar fills as its value falls
        // from 100 to 0.
        progressBar.setRotation(180);

        //TIMER-HOLD-AUFBAU
        textView = (TextView) findViewById(R.id.timer);

        //INIT Text to Speech
        ttsManager = new TTSManager();
        // Created before the countdown starts because the click handlers and onCountdownFinish
        // call initQueue on it.
        ttsManager.init(this);

        // Starts as soon as onCreate runs, with 35000 ms in total and a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progreso de 100 (inicio) a 0 (fin)
                    int x = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(x);

                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // A pause or cancel seen here stops this timer; the time it had left was
                    // already saved in timeRemaining by the previous unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Only a countdown that was never paused or cancelled advances to the next pause
                // screen.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again, independently of isPaused,
        // so the animation can play while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        //Muestra cuadro de dialogo para cerrar la rutina
        new DialogCerrarRutina(this);

        // Back does not call super, so it never closes the screen directly; it pauses and asks
        // through the dialog instead.
        gifImageView.stopAnimation();

        //Pausa el timer
        isPaused = true;
    }



    //Creando el Clase de CUADRO DE DIALOGO
    private class DialogCerrarRutina {
        /**
         * Builds and shows an untitled dialog with a transparent window background; only the exit
         * button changes state, while close and continue just dismiss and leave the exercise
         * paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, again leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Marks the screen as cancelled before leaving so any pending tick or onFinish
                    // does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity and those below it with the same affinity, then opens
                    // the plan screen Clase6Nivel2Entreno19.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }


    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, since the last tick may have left it above 0.
        progressBar.setProgress(0);

        //Init sound whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }



        //Ir a la siguiente pausa
        Intent ii = new Intent(MainActivity10.this, Pause_11.class);
        // Same destination as the next button, so finishing the countdown and skipping forward
        // lead to the same pause screen.
        startActivity(ii);
        overridePendingTransition(0,0);
        finish();
    }



    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device; the listener's
        // callbacks are empty, so load results change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();//Set up bottom banner
        mBottomBanner.loadAd(adRequest);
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
    public void onResume() {
        super.onResume();
        // Forwards lifecycle changes to the banner only when the view was found.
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
        // Cancels the countdown so it cannot tick or call onCountdownFinish after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
