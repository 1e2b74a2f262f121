/*
 * Runs a 40-second get-ready countdown before the next exercise. It shows the exercise name, an
 * animated GIF from assets and a bottom ad banner, and when time runs out it opens MainActivity10
 * and closes the task. The countdown and every button coordinate through the shared isPaused and
 * isCanceled flags and the timeRemaining field. Handlers that stop the countdown only set flags,
 * and the running timer stops itself on its next tick. Continue then builds a fresh timer from
 * timeRemaining. Left and right skip the countdown to MainActivity9 or MainActivity10, and the
 * exit dialog leaves for Clase6Nivel2Entreno15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    //Sonidos
    private TTSManager ttsManager = null;
    /**
     * Read for the "pito" (whistle) and "voz" (voice) switches. Both default to true, so sound
     * plays unless a preference is stored as false.
     */
    private SharedPreferences sharedPref;

    //Detalles ejercicio
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Contador
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor (duration * 10), so it must
     * stay above zero.
     */
    private int duration;
    /**
     * Set by every handler that stops the countdown: info, detail, close, share, pause, back key,
     * left and right. Only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left, so that neither timer can still finish and navigate.
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecer solo orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Determinar layout
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown without a voice prompt.
        // The user resumes with the Continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(Pause_10.this);
            }
        });

        //Detalles ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        //Determinar texto
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Determinar gif/imagen
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory. If the asset cannot be opened, the
        // exception is ignored and the screen runs without an animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch(IOException io)
        {
        }

        //Numero ejercicio
        ImageView ejerc11 = findViewById(R.id.ejer10);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejerc11.setImageResource(R.drawable.ic_ejercicios);
        ejerc11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Determinar Imagen informacion
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies captured by the info listener below. They hold the values assigned above.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //Boton Informacion
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF, but
        // the timer stays stopped until Continue is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //Pausar
                isPaused = true;

                //Ir a layout
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);

                //Enviar parametros
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                //Ejecutar intent
                startActivity(intent);
            }
        });
        // Publicidad Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the banner lookup above, because setUpBottomBanner calls methods on
        // mBottomBanner.
        setUpBottomBanner();

        //Determinar texto
        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        //Contador
        //Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Determinar duracion
        duration = (Integer.parseInt("40"));
        //Progressbar rotacion
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        //Texto Timer
        textView = findViewById(R.id.timer);
        //Reproduccion voz
        ttsManager = new TTSManager();
        // Initialized before the countdown starts, because onFinish and several handlers queue
        // speech on it.
        ttsManager.init(Pause_10.this);
        //CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100){ // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and the timer cancels itself. A pause therefore takes
                // effect up to 100 ms late, and timeRemaining keeps the last value written before
                // the pause.
                if (isPaused || isCanceled){
                    cancel();
                }
                else {
                    // Integer division gives whole seconds, so for example 39950 ms shows 39.
                    textView.setText(""+millisUntilFinished / 1000);

                    // Scales the remaining time to 0–100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel would otherwise still whistle,
                // speak and navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)){
                    //Reproduce sonido de pito
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    //Reproduce voz ejercicio
                    String text = ejercicioName;
                    // Speaks the exercise name shown as this screen's title.
                    ttsManager.initQueue(text);
                }

                //Contador terminado, continuar a siguiente layout
                progressBar.setProgress(0);

                //Enviar parámetro y Determinar clase
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                //Ir a layout
                startActivity(intent);
                // Turns off the transition animation. finishAffinity then closes this activity and
                // those below it in the task, so back from MainActivity10 does not return here.
                overridePendingTransition(0,0);

                //Terminar localizaciones
                finishAffinity();
            }
        }.start();

        //Dialog Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog's Continuar button and its close icon only dismiss it. The countdown
                // stays paused until the screen's Continue button is pressed.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //ImageView Compartir
        ImageView compartir_2 = (ImageView) findViewById(R.id.buttonShare);
        compartir_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the chooser opens, so it does not run out while
                // the user is sharing.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        //Continuar al layout correspondiente
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                //Reproduccion voz descanso
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Reanudar Layout
                gifImageView.startAnimation();

                //isPaused en falso
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;

                //Reanudar contador
                long s = timeRemaining;
                // The old timer is cancelled before it is replaced, in case it has not yet reached
                // the tick where it checks the flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer spans only the remaining time, but progress still divides by
                // duration * 10. Resuming with 20000 ms left therefore continues the bar from 50.
                countDownTimer = new CountDownTimer(s, 100){ // adjust the milli seconds here

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(""+millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the first timer's finish sequence, so any change to what happens
                        // at the end must be made in both places.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Reproduccion voz ejercicio
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //Contador terminado, continuar a siguiente layout
                        progressBar.setProgress(0);

                        //Enviar parámetro y Determinar clase
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);

                        //Ir a layout
                        startActivity(intent);
                        overridePendingTransition(0,0);

                        //Terminar localizaciones
                        finishAffinity();
                    }
                }.start();

            }
        });
        //Pausar Rutina
        ImageView pausar = findViewById(R.id.pausa);
        // Pausing while already paused only speaks the pause prompt again.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar Layout
                gifImageView.stopAnimation();

                //isPaused en true
                isPaused = true;

                //Reproduccion de voz pausa
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Layout anterior
        ImageView back = findViewById(R.id.left);
        // Goes back with finish rather than finishAffinity, so only this screen closes before
        // MainActivity9 opens.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar Layout
                isPaused = true;
                // isCanceled is set along with isPaused so the running timer cancels itself on its
                // next tick instead of opening MainActivity10 after this screen has moved on.
                isCanceled = true;

                //Reproduccion de voz asignada a ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //Enviar parámetro y Determinar clase
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                //Ir a layout
                startActivity(intent);
                overridePendingTransition(0,0);

                //Terminar localizaciones
                finish();
            }
        });
        //Siguiente layout
        ImageView next = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same MainActivity10 that the timer would
        // open.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar Layout
                isPaused = true;
                // This timer is stopped before moving on. Otherwise its finish would start a
                // second MainActivity10 and call finishAffinity.
                isCanceled = true;

                //Reproduccion de voz asignada a ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Enviar parámetro y Determinar clase
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                //Ir a layout
                startActivity(intent);
                overridePendingTransition(0,0);

                //Terminar localizaciones
                finish();
            }
        });
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog straight away. The instance is not kept, and the
         * listeners use the dialog and the outer activity's fields.
         */
        private DialogCerrarRutina(Context context){

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes the dialog and leaves the countdown paused.
            d.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones
            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without this flag the countdown would keep running after finish() and would
                    // still open MainActivity10 when it ends.
                    isCanceled = true;

                    //Terminar Layout
                    d.dismiss();
                    // Only this activity is finished before the routine screen opens. The timer's
                    // finish, by contrast, calls finishAffinity.
                    finish();

                    //Ir a otro layout
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        // The countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the GIF stops here. A timer that is not paused keeps counting while the screen is
        // hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses instead of leaving. super.onBackPressed is not
        // called.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Publicidad
    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events do not affect the countdown or navigation.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // Metodos Ciclo de Vida Publicidad
    @Override
    public void onResume() {

        super.onResume();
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
        // Cancels whichever timer is current, either the first one or the last one made by
        // Continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
