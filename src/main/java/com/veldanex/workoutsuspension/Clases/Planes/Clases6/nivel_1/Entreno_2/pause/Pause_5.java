/*
 * Shows a fixed 55-second rest countdown before the next exercise, with that exercise's title and
 * looping GIF, a progress bar, a bottom banner ad and buttons for info, detail, share, pause,
 * continue, back, forward and close. Two shared flags, isPaused and isCanceled, link the timer to
 * the buttons: every action that sets one makes the running timer's next tick call cancel()
 * instead of updating, and makes its onFinish return early. Continue builds a fresh timer from
 * timeRemaining, the last value a tick stored. When a countdown ends unpaused, it can whistle and
 * speak the next exercise name, then opens MainActivity5 and calls finishAffinity(); the left and
 * right buttons open MainActivity4 or MainActivity5 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are marked as test requests.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicioName is shown as the title, sent to the detail screen and spoken when a countdown
     * ends or right is pressed; ejercicio0Name is spoken only when left is pressed.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it also sets the progress divisor, so it must stay the original
     * length even after a timer is rebuilt from a shorter remaining time.
     */
    private int duration;
    /**
     * Set by every button that interrupts the rest; only the continue button clears it, and
     * continue does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, which all leave this screen; continue
     * clears it again together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the starting value is 0 until the
     * first tick writes it.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar todas las rutinas
                gifImageView.stopAnimation();
                // The timer is not stopped here directly; its next tick sees the flag and cancels
                // itself, within about 100 ms.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(Pause_5.this);
            }
        });

        // Referencias ejercicios Workout
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

       //Nombre ejercicio
        TextView titulo_cuenta = findViewById(R.id.titulo);
        titulo_cuenta.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the whole asset stream into memory because GifImageView takes the GIF
            // as a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            // Iniciar automáticamente la rutina
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF la pantalla sigue funcionando
        }


        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer5 indicator with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen video
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Variables detalle
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Clic en el titulo de la lista ejercicios
        LinearLayout info = findViewById(R.id.info); info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar todas las rutinas
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen means the countdown is stopped on
                // return; the user resumes it with continue.
                isPaused = true;
                Intent open_detail = new Intent(Pause_5.this, DetailActivityClases.class);
                // Añadimos la información necesaria para la siguiente pantalla
                open_detail.putExtra("titulo", titu);
                open_detail.putExtra("desc", des);
                open_detail.putExtra("gif", g);
                open_detail.putExtra("video", v);
                startActivity(open_detail);

                }
        });


        ImageView ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Must be found before setUpBottomBanner runs, since that method uses mBottomBanner
        // straight away.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Bottom Banner loadAd
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Rest length of 55 seconds.
        duration=Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value appears to drain from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Text to speech is initialised before the timer starts, so the announcement in onFinish
        // has a manager to queue into.
        ttsManager.init(this);
        // The product is computed in int and then widened: 55 * 1000 = 55000 ms.
        long duration_new = duration * 1000; // Pasamos a milisegundos

        // Ticks every 100 ms, which keeps the progress bar smooth while the label shows whole
        // seconds.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration_new , 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or cancelled, the tick stops writing timeRemaining, so that field
                // keeps the value continue needs.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 550, so 55000 ms gives 100, 27500 ms gives 50
                    // and under 550 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or a cancel must not move on to the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both settings default to true when the preference has never been saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {

                    // Si la configuración de voz esta en true, realiza el anuncio de la voz.
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);//reset the progress bar:
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task, so
                // MainActivity5 is left alone on the back stack.
                finishAffinity();
            }
        }.start();

        // Abre el diálogo para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows; the countdown stays stopped through the flag set below
                // until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);
                // Paramos el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Paramos el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND through a chooser lets the user pick any app that
                // accepts shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Botton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause, which stops a second timer from being started
                // while one is already counting.
                if (!isPaused) return;

                // Start GIF Rutina automaticamente
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the GIF and countdown restart.
                    String anuncio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(anuncio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the last remaining time before the old timer is replaced, so the new one
                // resumes from where the old one stopped.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer explicitly instead of waiting for its next tick, so it
                    // cannot update the screen again.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resume at 30000 ms
                            // shows progress 54 rather than starting again from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);//reset the progress bar:
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly; its next tick calls cancel() on
                // seeing isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes any pending tick or finish of the timer do nothing
                // while this screen is left.
                isCanceled = true; // Cancelar la cuenta regresiva
                if(sharedPref.getBoolean("voz", true)) {
                    // Actualizar el contenido del botton left y realizar su anuncio
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike a finished countdown, this uses finish(), so only this activity closes.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same next screen a finished countdown
                // would open.
                isPaused = true;
                isCanceled = true; // Cancelar la cuenta regresiva
                if(sharedPref.getBoolean("voz", true)) {
                    // Actualizar el contenido del botton right y realizar su anuncio
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Start/Stop Gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the activity's visibility here; the countdown is not tied to onStart or
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // PopUp Cerrar pulsando el boton de volver en el dispositivo.
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back opens the close dialog and pauses instead
        // of leaving the screen.
        new DialogCerrarRutina(this);
        // Paramos el GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, leaving isPaused true and the
            // countdown stopped.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the rest stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cancelar la cuenta regresiva
                    isCanceled = true;
                    // Cerrar la clase inicial
                     dialog.dismiss();
                     finish();
                    // After closing this screen, the user is sent to the Clase6Nivel1Entreno2
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown still needs the
                    // continue button to restart.
                    dialog.dismiss(); // Cierre el cuadro de dialogo y continua la misma actividad de rutina.
                }
            });

            dialog.show();
        }
    }

    // Bottom Banner Setup
    private void setUpBottomBanner() {

        // The request is marked as a test request for DEVICE_ID before loadAd starts fetching.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its handlers are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // Reanudar el anuncio adview cuando la actividad se reanuda
    @Override
    public void onResume()
    {
        super.onResume();
        // The null check covers the case where onCreate did not get as far as finding the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pausar el anuncio adview cuando la actividad se pausa
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destruir el anuncio adview cuando la actividad se destruye
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from starting MainActivity5 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
