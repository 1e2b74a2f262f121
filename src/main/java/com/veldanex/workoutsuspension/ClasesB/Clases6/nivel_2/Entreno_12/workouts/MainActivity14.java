/*
 * Runs one timed suspension-training exercise screen: it plays the exercise's animated GIF from
 * assets, counts down 40 seconds with a seconds readout and a progress bar, and then moves to a
 * pause screen. The pause, play, info, share, close and arrow controls all work through two shared
 * flags, isPaused and isCanceled, which every running timer reads on each tick. timeRemaining
 * carries the unspent time from a stopped timer into the fresh timer that play creates. Voice
 * prompts go through TTSManager and the whistle through SoundPool, and each is gated by a
 * preference that defaults to on. The left and right arrows jump to Pause_14 or Pause_15 and close
 * this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts or leaves the exercise sets this flag, and only the play
     * button clears it. While it is true, a running timer cancels itself at its next tick and its
     * onFinish returns early, so the screen never advances on its own.
     */
    private boolean isPaused = false;
    private CountDownTimer activeTimer;
    /**
     * Set when the screen is being left through an arrow or the exit dialog. Play clears it again
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last active tick. Play builds the resumed timer from
     * this value, so a resume starts from that tick, not from the exact moment of the pause.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, duration * 10.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Added to the banner's AdRequest as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Varible que se modifica para cada ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the animation and pauses the countdown, then builds the info dialog for this
        // activity. The countdown stays paused until play is pressed.
        ImageView iconInfoClases = findViewById(R.id.buttonInfoClases);
        iconInfoClases.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno12 dialogInfo = new DialogInfoClases6Nivel2Entreno12(MainActivity14.this);


            }
        });

        //ejercicioNext es el nombre del ejercicio siguiente
        ejercicioName = this.getResources().getString(R.string.trx_13);
        ejercicioDesc = this.getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        // This name is spoken when the countdown ends or when the right arrow is used.
        ejercicioNext = this.getResources().getString(R.string.trx_14);



        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        //--- GifImagenView ---//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView); //Es importante poner GifImagenView y no ImageView
        // GifImageView is fed raw bytes, so the whole asset is read into memory. If the asset
        // cannot be opened, the IOException is swallowed, the view gets no bytes and no animation
        // starts.
        try { //El try es obligatorio
            InputStream inputStream = getAssets().open(ejercicioGif); //Ruta del archivo Gif, carpeta assets
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        // These are snapshots of the exercise data, captured by the info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenTool = findViewById(R.id.ejer14);
        imagenTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Coming back does not resume it, so the
        // user must press play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intExercise = new Intent(MainActivity14.this, DetailActivityClases.class);
                intExercise.putExtra("titulo", title); //Titulo
                intExercise.putExtra("desc", desc); //Descripcion ejercicio
                intExercise.putExtra("gif", gif); //Gif animado
                intExercise.putExtra("video", video); //Id de YouTube
                startActivity(intExercise);
            }
        });


        //Preferencias del usuario (voz y pito)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Duracion en segundos de la cuenta atras
        String duracion = "40";
        // The value is 40 seconds. A duration of 0 would make the progress divisor duration * 10
        // equal to zero.
        duration = Integer.parseInt(duracion);

        /** AdView bottom Banner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before setUpBottomBanner runs, because that method
        // loads the ad into it.
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play only acts after a pause. While the countdown is running, a tap does
                // nothing.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // A fresh timer runs from the saved remaining time, and the paused one is cancelled
                // first. Both flags are cleared first so the new timer does not cancel itself at
                // once.
                activeTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are flags the timer checks on each tick. Once either is
                        // set, it cancels itself and stops updating.
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds, truncated: 39999 ms displays 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of the full duration still left. With 40 seconds
                            // the divisor is 400, so 20000 ms left yields 50 and 40000 ms yields
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or a cancel must not move on
                        // to the next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }
                }.start();

                //Condicionamos: Si el voz del sharedPref esta activado, entonces reproduce un audio, sino, no reproduce nada
                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt is spoken only when "voz" is on or unset, because the default is
                    // true. ttsManager is assigned later in onCreate, but that still happens
                    // before any click can run.
                    String text1 = MainActivity14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

            }
        });

        //Pause del ProgressBar
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only sets the flag. The running timer sees it at its next tick and cancels
                // itself, leaving timeRemaining at the last ticked value for play to resume from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = MainActivity14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
                isPaused = true;
            }
        });

        //Flecha a la izquierda del cuadro del timer
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving. The old timer then stops at its next tick
                // and never reaches onCountdownFinish, which would open Pause_15 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text4 = MainActivity14.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text4 + ejercicio);
                }
                // Opens Pause_14 with no transition animation. Finishing this activity removes it
                // from the back stack.
                Intent nextClase = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(nextClase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Flecha a la derecha del cuadro del timer
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text4 = MainActivity14.this.getResources().getString(R.string.pausa);
                    // Announces the next exercise's name, which is what onCountdownFinish says
                    // before it opens the same Pause_15 screen.
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text4 + ejercicio);
                }
                Intent nextClase = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(nextClase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Flecha cerrar DialogCerrarRutina
        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Constructing DialogCerrarRutina builds and shows the dialog. The reference is
                // not used afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();

                isPaused = true;



            }
        });



        //Flecha compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



                gifImageView.stopAnimation();

                isPaused = true;

                // Shares plain text through the system chooser. The countdown stays paused after
                // returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so as progress falls
        // it empties toward that side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);





        /** Inicializamos TTSManager.class */
        ttsManager = new TTSManager();  //Inicializamos "TTSManager"

        // Initialised before the timer starts. Every click handler and timer callback that speaks
        // runs only after onCreate returns.
        ttsManager.init(this);







        /** ////// Estructura de cuenta atras ////// */
        activeTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);


                    // Stored on every active tick, so a pause at any point leaves the latest value
                    // for play.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();

        /** ////// Fin estructura de cuenta atras ////// */





    }








    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including on return from the
        // detail screen. The countdown itself stays paused.
        gifImageView.startAnimation();

    }



    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }



    //Accion que ocurre al pulsar el boton atras del movil
    //El idea es que se ejecute la misma accion del boton close del cuadro de texto
    @Override
    public void onBackPressed() {

        // Back behaves like the close icon. super.onBackPressed is not called, so the back key
        // never leaves the screen directly.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }



    /** Cuadro dialogo para cerrar la rutina */
    private class DialogCerrarRutina {


        /**
         * Builds and shows an untitled exit dialog with a transparent background. The caller
         * pauses the countdown, and dismissing the dialog without exiting leaves it paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can also dismiss the dialog, with the same result as the close and
            // continue buttons.
            dialog.setCancelable(true);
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
                public void onClick(View v) {

                    // The cancel flag is set first so the stopped timer can never advance.
                    // finishAffinity then closes this activity and the ones below it in the task
                    // that share its affinity, before the class overview starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));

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



    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle and the voice prompt according to the preferences, then replaces this screen with
     * Pause_15.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0); // Establecer la barra de progreso a cero


        //Pito fin del countDownTimer
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        //Lectura del siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {

            String text3 = this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The spoken text is the "pausa" string followed directly by the next exercise's name,
            // with no separator added.
            ttsManager.initQueue(text3 + next);

        }
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();



    }




    /** Implementaciones de AdMob AdView bottom*/

    private void setUpBottomBanner() {

        // The banner loads once, when the screen is created. Both listener callbacks are empty, so
        // ad events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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


    /**Sistema de onResume() que requere el anuncio para que se reinicie al volver a la actividad**/
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy calls follow the activity lifecycle, as
            // AdView expects.
            mBottomBanner.resume();
        }
    }

    /**Sistema de onPause() que requere el anuncio para que se pause al salirse de la actividad**/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**Sistema de onDestroy() que requere el anuncio para que se destruya al salirse de la actividad**/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any further tick or finish callback from touching the views
        // of a destroyed activity.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
