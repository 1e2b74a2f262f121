/*
 * Runs a 40-second rest screen in a workout. It shows the upcoming exercise's name and looping
 * GIF, a countdown text, a progress bar and a banner ad. A countdown timer updates the text and
 * bar; when it runs out it may whistle and speak the exercise name, then opens MainActivity15 and
 * closes the activity stack beneath. Pausing goes through the shared isPaused flag: any control
 * that sets it makes the running timer cancel itself on its next tick, while timeRemaining keeps
 * the last value, and the continuar button builds a fresh timer from that value. isCanceled marks
 * that the screen is being left, so no timer finishes into the next screen after the arrows or the
 * exit dialog have navigated away.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, set once in onCreate; the progress formula also divides by it, so it
     * must stay non-zero.
     */
    private int duration; // tiempo descanso
    /**
     * Set by the info, share, close, pause, back and arrow controls, and cleared only by
     * continuar; both timers read it on every tick and at finish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving through the arrows or the exit dialog's salir button, so a timer that
     * still reaches its finish does not open MainActivity15 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the starting point for continuar;
     * it stays zero until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is only spoken by the left arrow; the other strings describe the upcoming
     * exercise and feed the title, GIF, detail screen and speech.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Used only as the test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // orientacion
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer notices it and cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_15.this);
            }
        });


        // Obtenemos info ejercicio
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // si no se puede leer el gif se sigue sin animacion
        }

        //cambiamos iconos según jornada
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //cambiamos image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Enviar info ejercicio al pulsar vista detalle
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stays paused while the detail screen is open and on return, until
                // continuar is pressed.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds of rest; a different value changes both the countdown length and the progress
        // scale.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar appears to drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //iniciamos tts
        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish queues speech on this manager.
        ttsManager.init(this);


        // 40 × 1000 = 40000 ms, computed in int arithmetic.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 12900 ms left displays 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 40 × 10 = 400, so 40000 ms gives 100, 20000 gives 50 and
                    // anything under 400 gives 0, a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Controls never cancel this timer directly; it stops itself on the first tick
                    // after a flag is set, roughly within one 100 ms interval, leaving
                    // timeRemaining at its last unpaused value.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a finish after pausing or leaving would still whistle, speak
                // and open the next exercise.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so the whistle and speech play unless the
                // stored preference is false.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //leemos ejercicio activado
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, so going back from MainActivity15 does not return to this rest.
                Pause_15.this.finishAffinity();

            }
        }.start();

        ////////////////////////////  LLAMADA AL CLIC CERRAR  /////////////////////////////

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the timer is paused while it
                // is open.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////  COMPARTIR  /////////////////////////////
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;


                // Speaks the sn_weiter string when "voz" is on, before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    //texto continuar
                    String ttsRueck = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsRueck);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A pause at 12900 ms restarts this timer from 12900 ms; progress still divides by
                // the full duration × 10, so the bar resumes at 12900 / 400 = 32 rather than 100.
                long timeCounter = timeRemaining;
                // Cancels the previous timer in case it has not yet stopped itself through a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat those of the first timer, so any change to tick or finish
                // handling must be made in both.
                countDownTimer = new CountDownTimer(timeCounter, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_15.this.finishAffinity();

                    }
                }.start();
            }
        });


        //////////////////////////// PAUSA  /////////////////////////////////
        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        // Like the other controls, it pauses only through the flag, so the countdown stops on the
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                //leemos pause
                if (sharedPref.getBoolean("voz", true)) {

                    String ttsRueck = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsRueck);
                }
            }
        });

        //////////////////////////// ATRAS  /////////////////////////////////
        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused stops further ticks, and isCanceled keeps the timer's finish from also
                // opening MainActivity15.
                isPaused = true;
                isCanceled = true;

                //leemos  ejercicio0Name
                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio0 = ejercicio0Name;
                    ttsManager.initQueue(textoEjercicio0);
                }
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //////////////////////////// ADELANTE /////////////////////////////////
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //leemos  ejercicioName
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                // Skips the rest of the rest period and opens the same screen the timer would open
                // at zero.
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
        // Restarts the GIF each time the screen becomes visible; the timer flags are not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //////////////////////////// METODO AL CLICAR ATRAS  /////////////////////////////////
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Holds no state; its constructor builds, wires and shows the exit dialog, and the buttons act
     * on this activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes it just as cerrar and continuar do, leaving
            // the timer paused until continuar on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //botones del dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so that a timer callback still in flight
                    // cannot start MainActivity15 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continuar on the
                    // main screen is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    // ***********************  Bottom Banner Ad  *******************************************

    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device on the request passed to loadAd.
        AdRequest adRequestb = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestb);


        // Set an AdListener for the AdView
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

        //Resume AdMob Adview
        if (mBottomBanner != null) {

            // Keeps the banner in step with the activity lifecycle; the null check guards calls
            // made before the view is bound.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        //Pause AdMob Adview
        if (mBottomBanner != null) {

            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the active timer, whether the first one or one made by continuar, so no callback
        // runs on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //Destroy AdMob Adview
        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }


}
