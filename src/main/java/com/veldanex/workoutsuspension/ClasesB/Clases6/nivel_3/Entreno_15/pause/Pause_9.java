/*
 * Shows a 45-second rest countdown between two exercise screens, with the next exercise's animated
 * GIF, its title and a banner ad. onCreate wires everything: it loads the GIF from assets, starts
 * a countdown whose ticks update the seconds text and a progress bar, and attaches the buttons.
 * The fields isPaused, isCanceled and timeRemaining are the shared state: buttons set the flags,
 * the running timer checks them on each tick and cancels itself, and the continue button builds a
 * new timer from timeRemaining. A countdown that ends with no flag set may whistle and speak the
 * exercise name, then opens MainActivity9 and clears the task; the arrow buttons jump to
 * MainActivity8 or MainActivity9 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    //google code
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn the remaining
     * milliseconds into a progress value.
     */
    private int duration;
    /**
     * Default preferences; the key "pito" gates the whistle and "voz" gates speech, both read with
     * a default of true, so both cues play until the setting is stored as false.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Raised by the controls that interrupt the countdown; the timer does not stop at once but
     * cancels itself on its next tick after seeing this flag.
     */
    private boolean isPaused = false;
    private CountDownTimer counter;
    /**
     * Marks a countdown abandoned by navigation; it is set by the arrow buttons and the dialog's
     * exit button, and continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick, and 0 until the first tick runs; continuar
     * starts the new timer from this value.
     */
    private long timeRemaining = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here, which is what the lint suppression on onCreate covers.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //dialogo
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused freezes the screen while the info dialog
                // is up; the timer stops on its next tick and stays stopped until continuar is
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(Pause_9.this);

            }
        });

        //variables ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name; it is read below and also passed on to the detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //Titulo ejercicio
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        byte[] bytes;
        // The GIF is read fully into memory and handed to the view as bytes; if the asset can't be
        // opened or read, the IOException is swallowed, so the view stays empty while the rest of
        // the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignore) {
        }

        //Colores
        ImageView imageView10 = findViewById(R.id.ejer9);
        imageView10.setImageResource(R.drawable.ic_ejercicios);
        imageView10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Get a local copy of final variables that are used within the inner class
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the four values under the string keys titulo, desc, gif
                // and video.
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ////Google code
        // Set mBottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto preparate
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, so the countdown runs 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS inicializar
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        //Empezar Temporizador
        long millisInFuture = duration * 1000;
        if (counter != null) {
            counter.cancel();
        }
        // Built with the total time and a step of 100 ms, so the text and bar refresh about ten
        // times a second.
        counter = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Si se pausó, cancelar el temporizador
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Integer division floors the seconds: 44999 ms shows 44, so the display reads 0
                // during the last second.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Progress as a percentage of the full time: millis / (45 * 10), so 45000 gives
                // 100, 22500 gives 50 and 450 gives 1.
                int pic = (int) ((millisUntilFinished) / (duration * 10));
                progressBar.setProgress(pic);
                timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
            }

            @Override
            public void onFinish() {
                // If the user paused or navigated while the last tick was pending, finishing must
                // not also whistle, speak or switch screens.
                if (isPaused || isCanceled) return;
                //sonido fin
                if (sharedPref.getBoolean("pito", true)) {
                    com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
                }

                //tts workout
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // Moves on to the next exercise screen; finishAffinity then closes this activity
                // and those below it in the task, unlike the arrow buttons, which finish only this
                // one.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation so the screens swap instantly.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        counter.start();

        //boton cerrar programa
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // None of the exit dialog's buttons resumes the timer; after dismissing it the
                // user must tap continuar.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir programa
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND is offered through a chooser; the countdown stays
                // paused when the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar temporizador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a pause happened, so it cannot start a second timer while
                // the first still runs.
                if (!isPaused) return;
                String weiter = getResources().getString(R.string.sn_weiter);
                //continue sound
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Resetear el flag de isCanceled cuando se reanuda el contador
                // Reanudar el contador
                long millisInFuture = timeRemaining;

                // The old timer has normally already cancelled itself on a flagged tick;
                // cancelling again here ensures only the new one drives the views.
                if (counter != null) {
                    counter.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to either one has to
                // be made in both.
                counter = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si se pausó, cancelar el temporizador
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int pic = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(pic);
                        timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //tts workout
                        if (sharedPref.getBoolean("pito", true)) com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                counter.start();
            }

        });

        //Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
            }
        });

        //Navegacion
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the current timer cancels itself and its
                // onFinish cannot open MainActivity9 after this screen has moved on.
                isPaused = true;
                isCanceled = true; // Establecer el flag de isCanceled en true cuando se cliquee el botón
                //tts workout
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the name loaded from R.string.trx_02 in onCreate.
                    String startWorkout = ejercicio0Name;
                    ttsManager.initQueue(startWorkout);
                }


                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, so screens below it in the task remain.
                Pause_9.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Establecer el flag de isCanceled en true cuando se cliquee el botón
                //tts workout
                if (sharedPref.getBoolean("voz", true)) {
                    // Going forward announces the same name that onFinish would have spoken.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }


                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs when the screen becomes visible, including after onCreate; onStop halts the
        // animation so it doesn't run while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it opens the exit confirmation and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a transparent, untitled confirmation dialog from its constructor; it uses
     * the outer activity's isCanceled, finish and startActivity, so it is an inner, non-static
     * class.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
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
                    // Dismissing alone leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so any tick that still arrives cancels instead of
                    // updating views; isPaused was already raised by whichever control opened the
                    // dialog.
                    isCanceled = true; // Establecer el flag de isCanceled en true cuando se cliquee el botón

                    // Cerrar la actividad actual y mostrar Clase6Nivel3Entreno15
                    dialog.dismiss();
                    // This activity is finished and the Clase6Nivel3Entreno15 screen is started,
                    // leaving the exercise sequence.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismissing alone keeps the countdown paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Set up footer banner ad
     */
    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device; the listener callbacks below
        // are empty.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner comes from findViewById, so these checks skip the ad calls if the layout
        // has no such view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from updating views or starting MainActivity9 after the
        // activity has been destroyed.
        if (counter != null) {
            counter.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
