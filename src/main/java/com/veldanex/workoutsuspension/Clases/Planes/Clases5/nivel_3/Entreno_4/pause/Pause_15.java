/*
 * Runs a 10-second pause before the exercise named by R.string.z55, showing that exercise's title
 * and GIF while a countdown updates a number and a reversed progress bar, and then opens
 * MainActivity15. Info, details, share, close and pause stop the GIF and set isPaused, which the
 * timer's callbacks check so they can cancel themselves. Continue starts a new timer from
 * timeRemaining, the value saved by the last unpaused tick. The arrows jump to MainActivity7 or
 * MainActivity15, and close or back opens an exit dialog that leads to Clase5Nivel3Entreno4.
 * Whistle and voice cues follow the "pito" and "voz" preferences, which count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Name of the exercise before this pause; it is passed to the TTS manager when the back arrow
     * leads to MainActivity7.
     */
    String ejercicio0Name;
    /**
     * The current exercise's name, description, GIF asset and video value are set once in onCreate
     * and passed to the detail screen as extras. The name is also what goes to the TTS manager
     * when the countdown ends or the forward arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Used only as a divisor for the progress bar. With duration 10, progress is
     * millisUntilFinished / 100, so 10000 ms maps to 100 and 0 ms maps to 0.
     */
    private int duration;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Pausing and leaving stop the countdowns through these flags. Each timer checks them on every
     * tick and cancels itself, so a stop takes effect up to 100 ms after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a fresh timer on each continue; onDestroy cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while unpaused. Continue starts its
     * new timer from this value, so the resumed countdown picks up from the last shown number. It
     * is 0 until a tick has run.
     */
    private long timeRemaining = 0;


    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        //Info del entrenamiento
        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the info dialog resumes nothing, so the countdown stays stopped until
                // the continue icon is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                //DIALOGO
                DialogInfoClases5Nivel3Entreno4 infoClases = new DialogInfoClases5Nivel3Entreno4(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z52);
        //Ejercicio ***************************************
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView ejercicio1 = (TextView) findViewById(R.id.titulo);
        ejercicio1.setText(ejercicioName);

        //GIF circuito
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //pase desde bytes
        InputStream gif = null;
        try {
            gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and paints it entirely in colorRojo,
        // tinting the ejer8 indicator.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);

        // The anonymous listener below reads these final copies, which are captured when onCreate
        // runs.
        final String ej_name = ejercicioName;
        final String ej_desc = ejercicioDesc;
        final String ej_gif = ejercicioGif;
        final String ej_video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first, so its onFinish returns
                // early instead of jumping to MainActivity15 while the detail activity is in
                // front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo",ej_name);
                intent.putExtra("desc",ej_desc);
                intent.putExtra("gif",ej_gif);
                intent.putExtra("video",ej_video);
        startActivity(intent);
            }
        });

        //BANNER *****************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner ad; onResume, onPause and onDestroy pass the activity's lifecycle on to
        // the banner.
        setUpBottomBanner();

        //------------------------------------------------------------------------------------------------------------------------------------------------

        TextView texto_inicio = (TextView) findViewById(R.id.textPausa);
        texto_inicio.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 10, which matches the 10000 ms passed to the timer. The
        // progress formula relies on that match so the bar starts at 100.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Counts down from 10000 ms with 100 as the tick interval argument. For example, at
        // millisUntilFinished 7350 the text shows 7 (integer division by 1000) and progress is
        // 7350 / 100 = 73.
        countDownTimer = new CountDownTimer(10000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pause, info, share and the arrows never cancel the timer themselves; the
                    // first tick after their flag is set does it here, and timeRemaining then
                    // keeps its previous value.
                    cancel();
                }else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                }
            }

            public void onFinish() {
                // Without this check, a stop that arrives after the last tick would still whistle
                // and open MainActivity15.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity15 won't return to this pause or to the screens before it.
                finishAffinity();
            }
        }.start();

        //OTRAS OPCIONES

        //Cerrar rutina
        ImageView quit = (ImageView) findViewById(R.id.buttonClose);
        // Close opens the exit dialog and pauses. The dialog's close and continue buttons only
        // dismiss it, so the countdown resumes only through the continue icon.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DIALOGO
                DialogCerrarRutina quit = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it. Clearing them also lets the countdown restart after a stop
                // through isCanceled.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // If the old timer saw the pause, it has already cancelled itself on a tick;
                    // this call also covers a timer that hasn't ticked since the pause.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        }
                    }

                    // Same finish path as the first timer: the preference-driven cues, then
                    // MainActivity15 with the task's lower activities finished.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Pause
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer stops on its next tick, and
                // timeRemaining keeps the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

            }
        });

        //Atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop and cancel the current timer
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the old timer's ticks and onFinish
                // bail out, so it can't also launch MainActivity15 after this jump.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish path, finish() leaves the earlier activities in
                // the back stack.
                finish();
            }
        });

        //Adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop and cancel the current timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Forward skips the rest of the pause and opens the same screen the countdown
                // would, but ends this activity with finish() rather than finishAffinity.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never leaves this screen directly.
        // Instead it opens the exit dialog and pauses, like the close button.
        DialogCerrarRutina quit = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO PREGUNTAR ?

    private class DialogCerrarRutina {
        /**
         * Builds a new dialog on each call and keeps no state. The pause set by the caller stays
         * in effect whichever button is used.
         */
        private DialogCerrarRutina(Context context) {
            //INICIALIZAR EL CUADRO DE DIALOGO
            final Dialog dialog = new Dialog(context); //Pasar el activity como parametro
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //permitir o no cerrar la ventana al tocar fuera de ella
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones ********************************
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar cuadro ************************************
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps the countdown from finishing into MainActivity15
                    // after this activity finishes and the workout screen opens.
                    isCanceled = true;

                    dialog.dismiss();
                    Pause_15.this.finish();
                    // The intent is built with the application context, but startActivity is still
                    // called on the activity.
                    Pause_15.this.startActivity(new Intent(Pause_15.this.getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });

            //Continuar con la rutina ************************************
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Mostrar el Dialogo
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call their super methods.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    //pause/resume/destroy bottom banner with the activity
    @Override
    public void onResume(){
        super.onResume();
        // findViewById returns null if the layout has no av_bottom_banner; these checks keep the
        // lifecycle calls from failing in that case.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here covers exits that set neither isPaused nor isCanceled, such as the
        // system destroying the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
