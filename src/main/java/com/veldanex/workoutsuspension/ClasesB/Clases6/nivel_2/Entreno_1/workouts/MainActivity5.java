/*
 * Runs one timed exercise screen of the workout. It shows the exercise's title, image, tool icon
 * and a looping GIF from assets, and counts down 40 seconds on a mirrored progress bar and a
 * seconds label. On reaching zero it whistles, announces the next exercise and opens Pause_6. The
 * running CountDownTimer reads the shared isPaused and isCanceled flags on every tick; when either
 * is set it cancels itself, leaving the time left in timeRemaining, and Continue builds a new
 * timer from that value. Info, share, close and back pause the count, while the arrows end it and
 * move to Pause_5 or Pause_6. The "pito" and "voz" preferences control the sound and voice cues,
 * and the bottom banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is both the timer length and,
     * multiplied by 10, the divisor that turns milliseconds into progress, so it must not be zero.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by each control that interrupts the exercise and cleared only by Continue. The running
     * timer reads it on its next tick and stops itself.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting. It is replaced on each Continue and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that is still pending cannot reach
     * onCountdownFinish and open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting point for Continue. It stays 0
     * until the first such tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Handed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//bloquea la rotacion de la pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        //botón info
        ImageView imgDialogInfo = findViewById(R.id.buttonInfoClases);
        imgDialogInfo.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Detener la animación del GIF
                        gifImageView.stopAnimation();
                        // Closing the info dialog does not resume the count. The user comes back
                        // to a paused screen and presses Continue.
                        isPaused = true;
                        new DialogInfoClases6Nivel2Entreno1(MainActivity5.this);
                    }
                });

        //EJERCICIOS--------------------------------------------------------------------------------

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // ejercicioNext names the following exercise in the spoken cue at the end of the countdown
        // and on the right arrow. ejercicioName is used by the left arrow.
        ejercicioNext = getResources().getString(R.string.trx_04);

        //imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //nombre de ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Starts empty so bytes is assigned even if opening the asset throws. The whole GIF file
        // is read into memory before the view gets it, and on IOException the view stays without
        // an animation.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Creamos variables locales para almacenar los valores de los strings
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //herramientas necesarias
        ImageView herram_6 = findViewById(R.id.ejer5);
        herram_6.setImageResource(R.drawable.ic_tool_8);

        //Descripcion del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // The detail screen opens with the count paused. After returning, onStart restarts
                // the GIF, but the count waits for Continue.
                isPaused = true;

                // Aquí creamos un Intent para iniciar la actividad de detalles
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                // Pasamos datos adicionales al intent
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Iniciamos la actividad
                startActivity(intent);
            }
        });

        //--------------------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //características del countDown

        this.duration = Integer.parseInt("40");

        //banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once. onResume, onPause and onDestroy forward the activity lifecycle to
        // it.
        setUpBottomBanner();

        //boton continuar
        ImageView btnPlay = findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless the count is paused, which keeps a second timer from starting
                // while one is already counting.
                if (!isPaused) return;

                // Reanudar la animación del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo contador con el tiempo restante
                long timeLeft = timeRemaining;

                // Any previous timer is cancelled before the field is replaced, so at most one
                // timer is referenced at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el countdown
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time scaled by duration * 10. With 40 seconds the divisor
                            // is 400, so 40000 ms shows 100, 20000 ms shows 50 and 399 ms shows 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause takes effect here: the first tick that sees either flag
                            // stops the timer, and timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that ends while paused or cancelled must not navigate, because
                        // the arrows and the close dialog already handle leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Aviso por voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue plays only when "voz" is on, which is the default when the
                    // preference was never saved.
                    String str = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (str);
                }
            }
        });

        //boton de pausa

        // Configurar el botón pausa
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausar la animación del GIF
                gifImageView.stopAnimation();

                // Aviso por voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The cue is queued before the flag is set, and the count keeps running until
                    // the timer's next tick sees isPaused.
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // Pausar el countdown
                isPaused = true;

            }
        });

        //botón atrás
        ImageView imgLeft = findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausar el countdown
                isPaused = true;
                isCanceled = true;

                //audio
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    // The spoken notice names the current exercise before going back to Pause_5.
                    ttsManager.initQueue(str + ejercicioName);
                }

                // Switches to Pause_5 with no transition animation, and finishes this screen so it
                // leaves the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton siguiente
        ImageView imgRight = findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausar el countdown
                isPaused = true;
                // The same stop as the back button. Here the spoken notice names the next exercise
                // and leads to Pause_6.
                isCanceled = true;

                //audio
                    if (sharedPref.getBoolean("voz", true)) {
                        String str = getResources().getString(R.string.pausa);
                        ttsManager.initQueue(str + ejercicioNext);
                    }

                    // Pause_6 is also the screen the countdown opens when it reaches zero, so
                    // skipping ahead and finishing lead to the same place.
                    Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });


        //otros botones
        ImageView imgDialogClose = findViewById(R.id.buttonClose);
        imgDialogClose.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Creating DialogCerrarRutina is enough to show the dialog, and no
                        // reference to it is kept.
                        new DialogCerrarRutina (MainActivity5.this);
                        // Detener la animación del GIF
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Detener la animación del GIF
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Shares a fixed plain-text message through the system chooser. The count
                        // stays paused when the user returns.
                        Intent txtIntent = new Intent (android.content.Intent.ACTION_SEND);
                        txtIntent.setType ("text/plain");
                        txtIntent.putExtra (android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity (Intent.createChooser (txtIntent ,"Share with"));
                    }
                });

        //-------------------------------------------------------------------------------------------

        //COUNTDOWN
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and drains from the opposite end as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //init tts text-to-speech
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because onCountdownFinish and every button
        // cue queue speech through ttsManager.
        ttsManager.init(this);

        // Configurar y comenzar el countdown
        long time = duration * 1000;

        // Crear y comenzar un nuevo CountDownTimer
        countDownTimer = new CountDownTimer(time, 100) {
            // Same tick logic as the timer that Continue builds, so both update the label, bar and
            // timeRemaining alike. The label shows whole seconds, so 39999 ms reads 39.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz gráfica con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está en pausa o cancelado, cancelar el countdown
                    cancel();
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
        // Runs each time the screen becomes visible, including after the detail screen or the
        // share chooser, even while the count is still paused.
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    //floating dialog
    private class DialogCerrarRutina{
        /**
         * The constructor builds and shows the close dialog. Its buttons act on this activity's
         * flags and task.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialogClose = new Dialog (context);
            dialogClose.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, each leaving the count paused.
            dialogClose.setCancelable (true);
            dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogClose.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgDialogClose = dialogClose.findViewById(R.id.buttonCerrar);
            Button btnClose = dialogClose.findViewById(R.id.buttonSalir);
            Button btnOK = dialogClose.findViewById(R.id.buttonContinuar);

            imgDialogClose.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogClose.dismiss ();
                        }
                    });

            btnClose.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the count cancelled so no late finish can navigate, then
                            // finishAffinity closes this task's activities before
                            // Clase6Nivel2Entreno1 is started.
                            isCanceled = true;
                            dialogClose.dismiss();
                            finishAffinity();
                            Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                            MainActivity5.this.startActivity(mainIntent);
                        }
                    });

            btnOK.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogClose.dismiss ();
                        }
                    });
            dialogClose.show();
        }
    }

    @Override
    public void onBackPressed() {
            // Back opens the close dialog instead of leaving, and pauses the count like the close
            // button.
            new MainActivity5.DialogCerrarRutina(MainActivity5.this);
            // Detener la animación del GIF
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Reached only from a timer that ended while neither flag was set. It clears the bar, whistles
     * when "pito" is on (default true), announces the pause word plus the next exercise, then
     * opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        // Hacer algo cuando el contador haya llegado a 0
        progressBar.setProgress(0);


        // Reproducir sonido al finalizar el countdown
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            ttsManager.initQueue(str + ejercicioNext);
        }

        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition (0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // One builder chain registers DEVICE_ID as a test device and builds the request that the
        // banner loads. The listener's two callbacks do nothing.
        AdRequest adRequest = (new com.google.android.gms.ads.AdRequest.Builder ()).addTestDevice (DEVICE_ID).build ();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener (new AdListener() {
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
        super.onResume ();
        // Forwarded only when the banner view was found. onPause and onDestroy use the same null
        // check.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause ();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Cancelling the current timer stops further ticks or a finish from updating views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
