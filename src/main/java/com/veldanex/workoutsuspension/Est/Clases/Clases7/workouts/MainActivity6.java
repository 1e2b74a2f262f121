/*
 * Runs one timed exercise screen of a workout class. It shows the exercise name and an animated
 * GIF read from the app assets, counts down 25 seconds with a text counter and a progress bar, and
 * when the count ends it opens the next rest screen. Pausing works through the shared flags
 * isPaused and isCanceled: each tick checks them and cancels its own timer. The continue button
 * then builds a new timer from timeRemaining, the last value a tick stored. Leaving the screen
 * through a button, the close dialog or a finished countdown sets or checks these flags first.
 * Spoken cues are queued only when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class MainActivity6 extends AppCompatActivity {
    /**
     * Icon views for exercise slots 8 to 15; onCreate hides every one of them.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Describe this exercise for the detail screen and the spoken cues; ejercicioNext is the name
     * announced when moving forward or finishing.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Added as a test device to each banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into a progress percentage.
     */
    private int duration;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back and the navigation buttons; cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer Timer;
    /**
     * Set when the screen is being left, so pending ticks cancel and onFinish skips navigation;
     * the continue button resets it.
     */
    private boolean isCanceled = false;

    /**
     * Written on every running tick and used by the continue button as the new timer length. A 25
     * s run paused at 13,400 ms resumes with 13,400 ms left.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.est_51);
        ejercicioDesc = getResources().getString(R.string.Desc_est_51);

        // Asset file name; it is opened below and also passed to the detail screen.
        ejercicioGif = "est_51.gif";
        ejercicioVideo = "d5MZ8qV73pU";
        ejercicioNext = getResources().getString(R.string.est_05);

        // Ocultar iconos no usados
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //Titulo
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // The whole GIF is read into a byte array with IOUtils and handed to the view; an
        // IOException leaves the view without an image.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // read gif file.

        try {InputStream gifStream = getAssets().open(ejercicioGif);byte[] gifBytes = IOUtils.toByteArray(gifStream); gifImageView.setBytes(gifBytes); gifImageView.startAnimation();} catch (IOException e) {}

        // Detalle del Ejercicio
        final String title = ejercicioName;
        // Final copies so the anonymous info listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Icono 6
        ((ImageView) findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Stops the animation and sets isPaused, so the countdown cancels on its next tick
            // while the detail screen is open. Returning from the detail screen does not resume
            // it; the continue button must be pressed.
            public void onClick(View v) {gifImageView.stopAnimation();isPaused = true;Intent info = new Intent(MainActivity6.this, DetailActivityClases.class);info.putExtra("titulo", title);info.putExtra("desc", desc);info.putExtra("gif", gif);info.putExtra("video", video);startActivity(info);}
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 25 seconds for this exercise.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton Continua
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so a running countdown is never replaced by a second
                // one.
                if (!isPaused) return;
                gifImageView.startAnimation();isPaused = false;isCanceled = false;
                // Cancels the old timer before replacing the reference, so two timers never tick
                // at once.
                if (Timer != null) {
                    Timer.cancel();
                }
                // Restarts from the stored remaining time, with an interval of 100.
                Timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250: 25,000 ms gives 100, 12,500 ms
                            // gives 50, and 240 ms gives 0.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                Timer.start();
                // A missing "voz" preference counts as on.
                if (sharedPref.getBoolean("voz", true)){
                    String continuar_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar_ejercicio);
                }
            }
        });

        // Boton Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String Pause_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause_voz);
                }
                isPaused = true;
            }
        });

        // Boton Anterior
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so a pending tick cancels and onFinish cannot navigate a
                // second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String exercicioname = ejercicioName;
                    // Announces the pause text followed by this exercise's own name.
                    ttsManager.initQueue(pausa + exercicioname);
                }
                Intent pauseIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pauseIntent);
                // Opens the rest screen without a transition animation, then finishes this screen
                // so back from the rest screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Siguiente
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String exercicioname = ejercicioNext;
                    ttsManager.initQueue(pausa + exercicioname);
                }
                // Forward navigation goes to the same rest screen as a finished countdown.
                Intent pauseIntent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }});

        // Boton Cerrar Rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Constructing DialogCerrarRutina shows the dialog; the countdown is paused while it
            // is open.
            public void onClick(View v) {new DialogCerrarRutina(MainActivity6.this);gifImageView.stopAnimation();isPaused = true;}
        });

        // Boton Compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Opens a plain-text share chooser holding the app's store link; the countdown stays
            // paused afterwards.
            public void onClick(View v) {gifImageView.stopAnimation();isPaused = true;Intent intent = new Intent(android.content.Intent.ACTION_SEND);intent.setType("text/plain");intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Contador de texto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Servicio Texto a Voz (TTS)
        ttsManager = new TTSManager();
        // The listeners above use ttsManager only when clicked, and by then this line has run.
        ttsManager.init(this);

        // Contador como tal
        final int timer = duration * 1000;
        // The first countdown runs 25,000 ms. Each tick shows whole seconds truncated, so 24,950
        // ms displays "24".
        Timer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}};
        Timer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back does not leave the screen; it opens the close dialog and
        // pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish of a timer that was neither paused nor cancelled.
     */
    private void onCountdownFinish() {
        // Progressbar
        progressBar.setProgress(0);

        // Sonido pitido
        if (sharedPref.getBoolean("pito", true)){
            // The whistle plays only when the "pito" preference is on; a missing preference counts
            // as on.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String exercicioname = ejercicioNext;
            ttsManager.initQueue(pausa + exercicioname);
        }
        // Ejecutar
        Intent start = new Intent(this, Pause_15.class);
        // Same exit as the forward button: it opens Pause_15 with no animation and finishes this
        // screen.
        startActivity(start);
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialogo cerrar rutina
    private class DialogCerrarRutina{
        /**
         * All work happens in the constructor, which builds, wires and shows the dialog; callers
         * only instantiate it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the close icon, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any timer's onFinish from navigating after this screen
                    // exits to Clase7Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the close icon: the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request carries the test device id before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load mBottomBanner
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing.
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
        // The null check guards banner lifecycle calls in case onCreate did not reach the banner
        // lookup.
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
        // Cancelling the timer stops ticks and onFinish from touching views or starting activities
        // after destruction.
        if (Timer != null) {
            Timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
