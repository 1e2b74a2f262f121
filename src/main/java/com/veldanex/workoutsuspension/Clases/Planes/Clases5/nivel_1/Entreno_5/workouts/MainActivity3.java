/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's title and animated GIF,
 * then counts down 40 seconds on a text timer and a progress bar. When time runs out it moves on
 * to the Pause_4 screen. Two shared flags drive the countdown. isPaused stops the ticks, and it
 * must be true before the continue button will build a new timer from timeRemaining. isCanceled
 * marks the screen as being left, so a late tick or finish cannot trigger navigation. Back opens
 * Pause_3, while forward and a finished countdown open Pause_4; each of these finishes this
 * activity. Spoken cues and the end whistle depend on the "voz" and "pito" preferences, and both
 * are on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so that the click handlers, the timer callbacks and
 * onCountdownFinish all share it. The timer object itself is replaced every time the user resumes.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Exercise texts, set once in onCreate. ejercicioNext is the name spoken when moving forward,
     * and ejercicioName is the one spoken when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also sets the divisor used to turn remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * True while the countdown must not advance. A tick that sees it cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when the screen is being left (back, forward or exit) so that a pending tick or finish
     * does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, which the continue button restarts from. It stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created near the end of onCreate. The handlers that speak can only fire after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO EJERCICIO
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        // Pauses and opens the info dialog for this workout. The countdown stops at its next tick
        // and resumes only through the continue button.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity3.this);
            }
        });

        // Title and description come from string resources, while the GIF is an asset file name
        // opened further down.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);



        ImageView C_imagen = findViewById(R.id.image);
        C_imagen.setImageResource(R.drawable.clases_05);

        TextView C_titulo = findViewById(R.id.titulo);
        C_titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory, because the view is fed raw bytes rather than a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies that the info click handler below passes on as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Sets the ic_tool_8 icon on the ejer3 view only.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the four values under the keys titulo,
        // desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent3 = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent3.putExtra("titulo", titulo);
                intent3.putExtra("desc", desc);
                intent3.putExtra("gif", gif);
                intent3.putExtra("video", video);
                startActivity(intent3);
            }
        });
        //FIN INFO EJERCICIO

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds for this exercise.
        duration = Integer.parseInt("40");

        //AD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //FIN AD BANNER

        //CONTINUAR
        final ImageView btnContinuar = findViewById(R.id.continuar);
        // Resumes the countdown. The early return stops a press while the count is running from
        // starting a second timer. A fresh timer is built from timeRemaining, so counting goes on
        // from where the last live tick left off.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer has normally canceled itself on a paused tick. Canceling it again
                // keeps the old and new timers from both ticking.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39999 ms shows 39 and the final
                            // second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a progress value. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only live ticks store the time, so after a pause timeRemaining holds
                            // the value from the last tick before it, within one 100 ms step.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled screen stops this timer from inside its own
                            // tick.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Stops a timer that runs out after a pause or exit from opening the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                mCountDownTimer.start();
                //TEXT TO SPEECH//
                if (sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                //FIN TTS
            }
        });
        //FIN CONTINUAR

        //PAUSA
        final ImageView pause = findViewById(R.id.pausa);
        // Stops the GIF and speaks the pause cue. Setting isPaused makes the next tick cancel the
        // timer, and timeRemaining keeps the last live value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //TEXT TO SPEECH//
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                //FIN TTS
                isPaused = true;
            }
        });
        //FIN PAUSA


        //ATRAS
        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so the running timer neither ticks nor finishes while
                // this screen hands over to Pause_3.
                isPaused = true;
                isCanceled = true;

                //TEXT TO SPEECH//
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name before the Pause_3 screen
                    // opens.
                    String siguiente = ejercicioName;
                    // The pause text and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(pausa + siguiente );
                }
                //FIN TTS

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Turns off the transition animation. finish() then removes this screen, so going
                // back from Pause_3 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //FIN ATRAS


        //SIGUIENTE
        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward takes the same route as a finished countdown: the next
                // exercise's name is spoken and the Pause_4 screen opens.
                isPaused = true;
                // The flags are set in the same order as for going back, so the running timer
                // stops before Pause_4 starts.
                isCanceled = true;

                //TEXT TO SPEECH//
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente );
                }
                //FIN TTS

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                // Forward opens Pause_4, the same screen that a finished countdown opens.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //FIN SIGUIENTE


        //CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        // Pauses and shows the exit dialog. Closing the dialog without leaving keeps the countdown
        // stopped until continue is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //FIN CERRAR

        //COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed plain-text message through the system chooser titled "Share
        // with".
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/" + "apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //FIN COMPARTIR


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // Set up before the first timer starts. Any handler that speaks runs only after onCreate
        // returns.
        ttsManager.init(this);
        //FIN TTS

        //SUENA TEMPORIZADOR
        // The first run lasts the whole duration in milliseconds, 40 s here, and ticks every 100
        // ms so the progress bar moves smoothly.
        mCountDownTimer = new CountDownTimer(1000 * duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };

        // Counting starts at once; the GIF is already animating from the asset load above.
        mCountDownTimer.start();
        //FIN SUENA TEMPORIZADOR

    } //FIN ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. isPaused and the timer are not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. Like the close button, it pauses and shows the
        // exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog cerrar = new Dialog(context);
            cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it just like
            // the close icon, leaving the screen paused.
            cerrar.setCancelable(true);
            cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = cerrar.findViewById(R.id.buttonCerrar);
            Button btn_salir = cerrar.findViewById(R.id.buttonSalir);
            Button btn_continuar = cerrar.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar.dismiss();
                }
            });

            // Leaving the workout. isCanceled stops any further tick or finish, finishAffinity
            // closes the activities of this task affinity, and then Clase5Nivel1Entreno5 opens.
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    cerrar.dismiss();
                    finishAffinity();
                    Intent intent2 = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(intent2);
                }

            });

            // Only dismisses the dialog. The user still has to press the screen's continue button
            // to resume counting.
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar.dismiss();
                }
            });

            cerrar.show();
        }
    }

    /**
     * Shared end of a countdown. It zeroes the bar, plays the whistle if "pito" is on and speaks
     * the pause text plus the next exercise if "voz" is on. It then replaces this screen with
     * Pause_4 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //SILBATO FIN//
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //FIN SILBATO

        //TEXT TO SPEECH//
        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente );
        }
        //FIN TTS

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //AD BANNER
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device, loads it into the bottom
        // banner, and attaches a listener whose callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner together with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer created, so it stops ticking once the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Releases the banner after the timer is stopped.
        if (mBottomBanner != null) mBottomBanner.destroy();

    }
    //FIN AD BANNER

}
