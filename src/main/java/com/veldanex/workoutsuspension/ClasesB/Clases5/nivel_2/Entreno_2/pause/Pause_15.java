/*
 * Runs a 50-second "get ready" countdown before the exercise named by trx_08, showing that
 * exercise's title and GIF with a shrinking progress bar and a seconds counter. When the timer
 * finishes, it plays a whistle and speaks the exercise name, depending on the "pito" and "voz"
 * preferences, then opens MainActivity15 and clears this task with finishAffinity. Pausing is
 * shared state: buttons set isPaused or isCanceled, the timer's next tick cancels itself, and
 * timeRemaining keeps the last tick so Continuar can build a new timer from it. The left button
 * goes to MainActivity9, the right button skips to MainActivity15, and close or back opens a
 * confirmation dialog that can exit to Clase5Nivel2Entreno2. The bottom banner ad follows the
 * activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back to the previous screen, and ejercicioName is shown
     * and spoken for the upcoming one. ejercicioDesc is loaded from the same string as the name,
     * and ejercicioVideo is passed unchanged to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Duration in seconds, used both for the timer length and as the divisor that scales progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown, and read by both timers' onTick and
     * onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or Salir, so a pending onFinish cannot open
     * MainActivity15 as well.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished from an unpaused tick, and is 0 until the first such tick
     * runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in every banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info button pauses before opening the dialog, and closing the dialog does not
        // resume, so the user must tap Continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(Pause_15.this);
            }
        });

        // All exercise data for this screen is fixed here rather than read from the launching
        // intent.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset fails to load, the exception is caught and the view stays without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Highlights the tenth step icon in red with an SRC_IN tint.
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing before opening DetailActivityClases keeps the countdown from running out and
        // navigating while the detail screen is in front. The extras are keyed titulo, desc, gif
        // and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Ocultar todos los ejercicios sin uso
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Step icons 11 to 15 are hidden, matching the ten rows shown by the info dialog.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /*Banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        /*Titulo*/
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        /*Sonido*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 50, so this rest lasts 50 seconds.
        duration = Integer.parseInt("50");

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains in the opposite direction.
        progressBar.setRotation(180);

        /*Contador*/
        textView = (TextView) findViewById(R.id.timer);

        //Inicializar la clase TTSmanager
        ttsManager = new TTSManager();
        // TTS is initialised here, before any timer callback or button can call initQueue.
        ttsManager.init(this);

        // With a duration of 50, this is 50 * 1000 = 50000 ms.
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick see a flag and cancel the timer from
                // inside. The last tick before that leaves timeRemaining behind for Continuar.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 49999 ms shows 49 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales the remaining time to 0–100: with 50 s the
                    // divisor is 500, so 50000 gives 100 and 25000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //set time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled screen must not navigate when the countdown reaches zero.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice play unless turned
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        //Boton Home
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the confirmation dialog, and the flag set after it stops
                // the countdown at the next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a system chooser, with the countdown paused while the
                // chooser is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar does nothing unless the screen is paused, so repeated taps cannot
                // start a second timer alongside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                //start gif image
                gifImageView.startAnimation();
                //continue from the remaining time
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded tick rather than the full 50 s.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never update the same views or both
                    // call onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so the bar resumes at
                            // the same position; 20000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //set time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // forma de cerrar completamente activity con sus especificaciones
                    }
                }.start();
            }
        });

        // Boton Pausa Click
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF is immediate, while the countdown stops at its next tick
                // through isPaused.
                gifImageView.stopAnimation();
                isPaused = true;

                /*Sonido*/
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        // Boton Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the outgoing timer cancels itself and its onFinish cannot
                // also open MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, the one whose name was loaded
                    // from trx_07.
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                // Returns to MainActivity9 with finish(), which closes only this activity, unlike
                // the finishAffinity used when moving forward.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button skips the rest of the countdown, announces the upcoming
                // exercise and opens MainActivity15 at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // metodos para el Gif Animation
    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the GIF after returning from the detail or share screens. isPaused
        // stays true, so the countdown still waits for Continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF is stopped whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    /**
     * An inner class, so its handlers can set the outer isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set before finishing so a timer callback still pending cannot
                    // navigate after Salir.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar in the dialog only dismisses it. The screen stays paused until the
                    // on-screen Continuar is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the confirmation dialog instead of
        // closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        //PARA GOOGLE AdMob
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

    @Override
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            // The null check guards the case where the banner view was not found in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops ticks and onFinish from touching views or starting
        // MainActivity15 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
