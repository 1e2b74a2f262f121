/*
 * Drives a single timed exercise within the routine. onCreate sets up the exercise name,
 * description, GIF and buttons, then starts a 35-second CountDownTimer that updates a seconds
 * label and a progress bar. The buttons and the timer callbacks share the flags isPaused and
 * isCanceled. Raising either one makes the running timer cancel itself on its next tick, and
 * Continue starts a new timer from timeRemaining. Reaching zero or pressing right leads to
 * Pause_6, and left leads back to Pause_5. Each of these paths finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.DialogInfoClases6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by Pause, Info, Share, the close button and Back, and cleared only by Continue. Every
     * 100 ms tick of a live timer reads it and cancels the timer when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by left, right and the dialog's Exit, all of which leave the screen. Because onFinish
     * checks it too, a timer still pending cannot start Pause_6 afterwards. Only Continue lowers
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the most recent unpaused tick, and the starting point for
     * Continue. It is 0 until such a tick runs.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //fijar orientación vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón Info
        ImageView mButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown. Nothing resumes it when
        // the dialog closes; Continue has to be pressed.
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno20(MainActivity5.this);
            }
        });


        // Datos del ejercicio actual
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        // Announced after the "pausa" prompt whenever the screen moves forward, whether by the
        // right button or by the countdown ending.
        ejercicioNext = getResources().getString(R.string.z49);



        //IMAGE EJERCICIO
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_06);



        //TITULO
        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);


        //IMAGE GIF EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The asset is loaded fully into memory and passed to the view as bytes. If opening or
            // reading fails, the empty catch skips the view setup and the rest of onCreate still
            // runs.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous Info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ejercicios();

        // INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The exercise is passed to DetailActivityClases under the keys titulo, desc, gif
                // and video, after pausing so the countdown does not continue behind that screen.
                Intent intentDescripcion = new Intent(MainActivity5.this, DetailActivityClases.class);
                intentDescripcion.putExtra("titulo", titulo);
                intentDescripcion.putExtra("desc", desc);
                intentDescripcion.putExtra("gif", gif);
                intentDescripcion.putExtra("video", video);
                startActivity(intentDescripcion);
            }
        });



        // Both the voice and the whistle checks use this. Because the default is true, they are
        // enabled unless "voz" or "pito" was saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds for this exercise: 35 makes the first timer 35000 ms long. It also forms the
        // divisor duration * 10 in each progress update, so it must be set before the timer exists
        // and must not be 0.
        duration = Integer.parseInt("35");


        // Obtener la vista del AdView en el archivo de diseño
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        // BOTÓN CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // Ignored unless paused, so pressing it while counting changes nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remaining = timeRemaining;
                // Cancelling before reassigning leaves the field pointing at the single live
                // timer, which is the one that onDestroy later cancels.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remainder. After a pause at 12250 ms it restarts from
                // 12250, showing 12 with progress 12250 / 350 = 35.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of duration left. With duration 35 the divisor is 350, so
                            // 35000 ms maps to 100, 7000 to 20, and anything below 350 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();



                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });





        // BOTÓN PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only raises the flag. The timer cancels itself at its next tick, leaving
                // timeRemaining at the value last shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                isPaused = true;
            }
        });


        // BOTÓN LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick and keeps its
                // onFinish from opening Pause_6 after this screen has gone back to Pause_5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String txtTitulo = ejercicioName;
                    ttsManager.initQueue(txt + txtTitulo);
                }

                Intent i4 = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTÓN RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String txtTitulo = ejercicioNext;
                    ttsManager.initQueue(txt + txtTitulo);
                }

                // The right button skips ahead to Pause_6, the same screen the timer opens when it
                // ends. The left button goes back to Pause_5.
                Intent i6 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i6);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Botón atrás
        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Botón compartir
        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        /*---------------------CRONOMETRO----------------------*/



        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The rotation draws the bar mirrored, so the shrinking progress visibly empties from the
        // other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long. A duration of 35 gives 35000 ms, with ticks every
        // 100 ms.
        long millisInFuture = duration * 1000;
        long interval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds only: 29999 ms shows 29, and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only while unpaused, so after a pause it keeps the figure last
                    // displayed.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A flag went up after the previous tick, so the timer cancels itself.
                    // Continue will create its replacement.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground and starts the GIF even when the countdown is
        // paused. onStop stops it again while the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Without a call to super, Back does not finish the activity. It shows the exit dialog and
        // pauses instead, the same as the close button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance both creates and shows the dialog, and no reference to it is retained.
     * Dismissing it with X or Continuar leaves isPaused true, so the timer stays stopped until the
     * screen's Continue button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //recuperar los botones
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
                public void onClick(View view) {
                    // Exit clears this task's activities with finishAffinity() and reopens the
                    // routine overview. isCanceled makes the running timer cancel on its next tick
                    // instead of later finishing and opening Pause_6.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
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


    private int duration;

    /**
     * Runs when a timer ends uninterrupted. It behaves like the right button, going to Pause_6 and
     * announcing ejercicioNext, and also plays the whistle when "pito" is on. finish() keeps this
     * screen off the back stack.
     */
    private void onCountdownFinish() {
        // A final tick may leave a small value, for example 450 ms gives 450 / 350 = 1, so the bar
        // is reset to 0 explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String txtTitulo = ejercicioNext;
            ttsManager.initQueue(txt + txtTitulo);
        }

        Intent i4 = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i4);
        overridePendingTransition(0, 0);
        finish();
    }

    private void ejercicios() {

        // EJERCICIO ACTUAL
        ImageView eje5=(ImageView) findViewById(R.id.ejer5);
        // Places ic_tool_8 on slot ejer5, which this activity uses to mark the current exercise in
        // the strip.
        eje5.setImageResource(R.drawable.ic_tool_8);
        // End of EJERCICIO ACTUAL

        ejer11 = (ImageView) findViewById(R.id.ejer11);

        ejer12 = (ImageView) findViewById(R.id.ejer12);

        ejer13 = (ImageView) findViewById(R.id.ejer13);

        ejer14 = (ImageView) findViewById(R.id.ejer14);

        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // Ocultar los ejercicios sobrantes

        ejer11.setVisibility(View.GONE);

        ejer12.setVisibility(View.GONE);

        ejer13.setVisibility(View.GONE);

        ejer14.setVisibility(View.GONE);

        ejer15.setVisibility(View.GONE);


    }



    /**
     * Configura el banner inferior y establece un oyente AdListener.
     */
    private void setUpBottomBanner() {

        // DEVICE_ID is added as a test device on the request that the banner then loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Reanuda el AdView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausa el AdView.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destruye el AdView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever timer the field currently refers to, so no callback runs after
        // destruction. Timers replaced by Continue were cancelled at that moment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
