/*
 * Runs a 45-second rest countdown before an exercise, then plays a whistle, speaks the exercise
 * name and opens the next workout screen. onCreate sets up the views and loads the exercise GIF
 * from assets. It then starts a CountDownTimer whose ticks update a text field and a progress bar.
 * It also sets button listeners that share the isPaused, isCanceled and timeRemaining fields with
 * the timer. Pausing sets isPaused so the running timer cancels itself on its next tick, and
 * continuing builds a fresh timer from the saved timeRemaining. Leaving the screen sets isCanceled
 * so no stopped timer can still fire its finish step.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * ejercicio0Name holds the name spoken when going back to the previous workout screen; the
     * other four describe the current exercise and are passed to the details screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request builder so this one device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Pause, info, details, share, close and back all set this flag, and only the continue button
     * clears it. While it is true, any running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that a timer still ticking, or reaching its end, does
     * nothing; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, used as the starting point for the timer that
     * continue creates; it trails the real remaining time by at most one 100 ms tick.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //PANTALLA VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO CLASES
        ImageView button = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and the countdown, and the countdown stays stopped
        // after the dialog closes until continue is pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno6(Pause_11.this);
            }
        });



        //EJERCICIO ACTUAL
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);

        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";


        /** INFO **/

        // Nombre ejercicio
        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        /** GIF IMAGEN **/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view stays without an
        // animation; the rest of the screen still works.
        byte[] gifBytes;
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            gifBytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }



        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        // BARRA DE EJERCICIOS
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);



        // DETAILS (Boton info para sacar detalles/explicacion)
        LinearLayout info = this.findViewById(R.id.info);

        // Copied into locals so the anonymous listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        /** ANUNCIO **/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        //TEXTO CONTA ATRAS Y PAUSA
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);



        //PROGRESSBAR CONTA ATRAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; both timers and the progress arithmetic below depend on it.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it visually
        // drains in that direction as the value drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Inicializa el TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration * 1000 ms with a tick every 100 ms, and is started at once, so the
        // rest begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {



            public void onTick(long millisUntilFinished) {

                // Verificar si el temporizador debe estar pausado
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how a pause takes effect. The remaining
                    // time was saved on the previous tick, so at most about 100 ms is lost.
                    cancel(); // Pausar el temporizador
                    return;
                }

                // Divides the milliseconds by 100 and then by 10 with integer division, giving
                // whole seconds rounded down: 44950 ms gives 449, then 44.
                textView.setText(String.valueOf((millisUntilFinished / ((1000 / 10)) / 10)));
                // Maps the remaining milliseconds onto 0 to 100. With duration 45 the divisor is
                // 450, so 45000 ms gives 100 and 22500 ms gives 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }



            public void onFinish() {
                // Guards against a timer that reaches its end while the screen is paused or being
                // left.
                if (isPaused || isCanceled) return;


                // The whistle plays when this timer finishes, and also when the resume timer does.
                // Both preferences default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Habla el texto utilizando el TTS
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Moves on to the exercise screen. finishAffinity also closes the activities below
                // this one in the task that share its affinity, so back can't return to the rest
                // countdown.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();



        /** BOTONES ACCIONES USUARIO **/

        // BOTON CERRAR
        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog ends the routine only through its exit button; its other buttons
                // leave isPaused set.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // BOTON SHARE
        ImageView buttonS = findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is already stopped before the text is handed to the system share
                // chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // BOTON CONTINUAR
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the press unless something paused the countdown, so a running timer is
                // never duplicated.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Habla el texto utilizando el TTS
                    ttsManager.initQueue(text);
                }

                // Reanudar el temporizador desde la marca de tiempo guardada
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, so two timers can never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time. The progress formula still divides by the
                // full duration, so the bar picks up where it stopped: 20000 ms resumes at 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador debe estar pausado
                        if (isPaused || isCanceled) {
                            cancel(); // Pausar el temporizador
                            return;
                        }

                        textView.setText(String.valueOf((millisUntilFinished / ((1000 / 10)) / 10)));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    // Same end step as the first timer: whistle and exercise name according to the
                    // preferences, then on to MainActivity11.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            // Habla el texto utilizando el TTS
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        // BOTON PAUSA
        ImageView buttonP = findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el progreso
                gifImageView.stopAnimation();
                // The timer cancels itself on its next tick; no timer reference is touched here.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    // Habla el texto utilizando el TTS
                    ttsManager.initQueue(text);
                }
            }
        });



        /** BOTONES SIGUIENTE/ANTERIOR **/

        // LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself, and its finish step
                // does nothing once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    // Habla el texto utilizando el TTS
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen; plain finish closes only this
                // activity.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: same target as the end of the timer, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Habla el texto utilizando el TTS
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // Termina onCreate






    /** INICIA GIF **/
    @Override
    protected void onStart() {

        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, regardless of
        // isPaused.
        gifImageView.startAnimation();
    }

    /** PARA GIF **/
    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    /** BOTON ATRAS **/
    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves the screen directly; it pauses the countdown
        // and asks through the dialog.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }



    /** DIALOG CERRAR RUTINA **/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog on construction; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back dismisses it like the close
            // button, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the stopped timer's callbacks from acting after finish;
                    // Clase6Nivel1Entreno6 is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(Pause_11.this.getApplicationContext(), Clase6Nivel1Entreno6.class));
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



    /** ANUNCIO **/
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // Un teléfono en concreto
                .build();
        // The ad loads asynchronously; the empty listener callbacks take no action.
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

        // Forwards the activity lifecycle to the banner so it resumes and pauses along with the
        // screen.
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
        // Stops the countdown so its finish step can't start MainActivity11 after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

} // Termina
