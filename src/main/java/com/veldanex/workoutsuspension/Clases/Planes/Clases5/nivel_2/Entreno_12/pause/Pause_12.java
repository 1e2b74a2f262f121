/*
 * Shows a 40-second rest screen before the next exercise of a workout: the exercise name, its
 * animated GIF from assets, a countdown text and a progress bar. All the buttons and the countdown
 * share two flags. Info, share, close, back and pause set isPaused, and the running timer then
 * cancels itself on its next tick. Continue builds a new timer from timeRemaining. When the
 * countdown ends, it may whistle and speak the exercise name, depending on preferences, then opens
 * MainActivity12; the left and right buttons jump straight to MainActivity11 or MainActivity12. A
 * bottom ad banner is loaded and follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Assigned in onCreate before the timer is built, because timer and button callbacks read the
     * "pito" (whistle) and "voz" (voice) flags from it; both default to true when never stored.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when the left button returns to MainActivity11, while ejercicioName
     * is shown as the title, sent to the detail screen and spoken when moving on to
     * MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every timer callback. It is set by any button that interrupts the rest and cleared
     * only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set only when the screen is being left, so a timer that still fires cannot finish and open
     * MainActivity12 as well.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last millisUntilFinished seen while running; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick (View view){
            // Paramos gif
            gifImageView.stopAnimation();
            // Setting the flag makes the countdown cancel itself on its next tick while the info
            // dialog is open; only the continue button restarts it.
            isPaused = true;
            new DialogInfoClases5Nivel2Entreno12(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo); // clase texview
        titulo.setText(ejercicioName); // titulo ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // cargar archivo gif
        InputStream inputStream;
        try {
            // recogemos de la carpeta Assets el gif
            inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory as a byte array before being handed to the view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer12);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05); // imagen fija

        // Copied into final locals so the anonymous listener below can send the values set above
        // as intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoToca = (LinearLayout) findViewById(R.id.info);
        infoToca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos gif
                gifImageView.stopAnimation();
                // The countdown is paused before leaving for the detail screen, so the rest time
                // does not run out while the user reads.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // creamos la vista para visualizar el banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, since it loads the ad into that view.
        setUpBottomBanner();

        //Timer
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause length in seconds, from which the rest is scaled: the timer gets 40 * 1000 = 40000
        // ms and the progress divisor is 40 * 10 = 400.
        duration = Integer.parseInt("40"); // Tiempo en segundos

        progressBar = (ProgressBar) findViewById(R.id.progressBar); //importamos el progessbar
        // Rotating the bar by 180 degrees draws it mirrored, so the filled part shrinks from the
        // other side as time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer); //importamos el textView

        ttsManager = new TTSManager();
        // Initialised before the timer exists, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // Counts down the full 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() is called from inside the tick, so a pause stops the timer within about
                // 100 ms, and timeRemaining keeps the last value seen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 39950 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);// milisegundos a segundos
                    // Gives the remaining share of the pause in hundredths: 40000 / 400 = 100 at
                    // the start, 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));// este valor depende de millis/100
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or exit that lands just as the countdown ends, so the
                // next exercise is not opened behind the user's back.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String _ejercicioName = ejercicioName;
                    ttsManager.initQueue(_ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the same task,
                // so back from MainActivity12 cannot return to this pause.
                finishAffinity();
            }

        }; // Final de la ejecución del tiempo
        // The countdown starts as soon as the screen is created, with no user action.
        countDownTimer.start(); //iniciamos la cuenta regresiva.


        //Fin de Timer

        // boton cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and Continuar buttons only dismiss it; since isPaused stays
                // true, the countdown resumes only through the continue image.
                new DialogCerrarRutina(Pause_12.this);

            // Paramos gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser to share a plain-text message, with the countdown paused while
                // the user is away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Inicio gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Timer
                long currentTimeMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly as well as through its own flag check,
                    // in case it has not ticked since the pause.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(currentTimeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);// milisegundos a segundos
                            // Still divided by the original duration, so the bar continues from
                            // its paused level: 23400 / 400 = 58 rather than refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));// este valor depende de millis/100
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String _ejercicioName = ejercicioName;
                            ttsManager.initQueue(_ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }; // Final de la ejecución del tiempo
                countDownTimer.start(); //iniciamos la cuenta regresiva.
                //Fin de Timer

            }
        });

        //pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos gif
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the old timer neither update the view nor run onFinish
                // after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String _ejercicio0Name = ejercicio0Name;
                    ttsManager.initQueue(_ejercicio0Name);
                }
                // Only this screen is finished here, unlike the timer's finishAffinity, so the
                // activities below it remain in the task.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the pause and goes straight on to MainActivity12, the
                // same screen the timer opens when it finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String _ejercicioName = ejercicioName;
                    ttsManager.initQueue(_ejercicioName);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // final onCreate

    /**
     * Restarts the GIF whenever the screen becomes visible again, e.g. after the detail screen;
     * isPaused is not touched, so the countdown stays stopped.
     */
    protected void onStart() {
        super.onStart();
    gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is not visible.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Dialogo advertencia salir de la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so callers create an instance only for
         * that side effect.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back closes it like Continuar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the timer's onFinish does nothing if
                    // it fires during teardown.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_12.this.finish();
                    // Returns to the plan screen for this workout instead of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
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

    // final advertencia salir de la rutina

    @Override
    public void onBackPressed() {
        // super is not called, so back asks through the dialog instead of closing the screen
        // directly, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_12.this);

        // Paramos gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ID de test dispositivo Android
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Builds an ad request that also registers a test device, loads the bottom banner and attaches
     * a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Configura la visualización del anuncio de la vista en la solicitud
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Comience a cargar el anuncio en el banner inferior.
        mBottomBanner.loadAd(adRequest);

        // Establecer un oyente para recibir actualizaciones sobre el estado de Banner inferior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Anuncio cargado con éxito
            }

            @Override
            public void onAdClosed() {
                // Anuncio cerrado
            }
        });
    }

    @Override
    public void onResume() {
        // Resumes the banner along with the activity; the null check covers any call before the
        // banner view is looked up.
        super.onResume();

        // anuncio en vivo
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();

        // anuncio en pausa
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a running countdown from calling back into a destroyed activity,
        // and the banner is released too.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // anuncio destruido
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

} // final Pause
