/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF, counts down 50
 * seconds in a text view and a progress bar, and when time runs out plays optional whistle and
 * voice cues before replacing itself with Pause_13. The isPaused and isCanceled flags are shared
 * by every button handler and by both CountDownTimer instances. Handlers only set the flags, and
 * the running timer notices them on its next tick and cancels itself. Resuming builds a fresh
 * timer from timeRemaining, the last value a tick recorded. The left and right arrows jump to
 * Pause_12 or Pause_13, and the close button or back key open a nested confirmation dialog that
 * can leave the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to every AdRequest as a test device, so that device gets test ads; used only by
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by the info, detail, pause, share, close, back and both arrow handlers, and cleared only
     * by the continue handler. While it is true, ticks skip their updates and cancel the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow handlers and by the dialog's exit button, so a timer still ticking after
     * navigation can never reach onCountdownFinish; cleared when continuing.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last accepted tick, and the starting length of the timer built
     * by the continue handler; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Objeto info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused freezes the countdown while the info dialog is
        // open; it stays paused until the continue handler clears the flag.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(MainActivity12.this);
            }
        });

        // Apartir de aqui comprobación de que Titulo se muestra acorde
        ejercicioName = getResources().getString(R.string.trx_10); // Nombre
        ejercicioDesc = getResources().getString(R.string.trx_10); // Descripción
        ejercicioGif = "trx_10.gif"; // Imagen
        ejercicioVideo = "X4llxIUyG6s"; // Video

        ejercicioNext = getResources().getString(R.string.trx_12); // Siguiente Ejercicio

        // Relacion de ID con String para mostrar Nombre
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed, leaving the view
        // without an animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the detail-screen listener below and sent as intent extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Herramienta
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        //Objeto info
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Pauses first, so the timer stops on its next tick while the user is away, then opens the
        // detail screen with the title, description, GIF asset name and video id as extras.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // This is for the voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion en segundos
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer beside a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet seen the pause flag on a tick, so
                // only the new one drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer runs only the remaining time: paused at 31200 ms, it
                // restarts from 31200 and first shows 31. Its tick and finish logic mirror the
                // first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are checked on each tick and at the start of
                        // onFinish, so a paused timer stops itself on its next tick, within about
                        // 100 ms, rather than at the moment of the click.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when the voz preference was never set; the same
                // check guards every spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            } // Fin onClick
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here: the current timer cancels itself on its next tick,
                // and timeRemaining keeps that tick's value for resuming.
                isPaused = true;
            } // Fin onClick
        });


        // LEFT
        ImageView left = findViewById(R.id.left);
        // Both flags are set so the outgoing timer cannot fire, the current exercise name is
        // spoken, and Pause_12 replaces this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String descEjercicio = ejercicioName;
                    ttsManager.initQueue(textoPausa + descEjercicio);
                }

                Intent myIntent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(myIntent);
                // overridePendingTransition(0, 0) suppresses the window animation, and finish
                // removes this screen so Back does not return to it.
                overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        // Takes the same path as a completed countdown but without the whistle: it announces the
        // next exercise and opens Pause_13.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String descEjercicio = ejercicioNext;
                    ttsManager.initQueue(textoPausa + descEjercicio);
                }

                Intent myIntent = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        // Objeto ImageView Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Detectar Click de ImageView Close
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the dialog also pauses; dismissing it without exiting leaves
                        // isPaused set, so the countdown waits for the continue button.
                        new DialogCerrarRutina(MainActivity12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        // Objeto ImageView Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Detectar Click de ImageView Share
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses, then offers a plain-text share chooser with a fixed message.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                });

        // Views and the TTS manager are set up after the listeners, which is fine because the
        // listeners use them only when clicked, after onCreate returns. The first timer starts
        // last, so its ticks find them ready.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the reverse direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer multiplication: 50 * 1000 = 50000 ms.
        long durationMs = duration * 1000;

        // Ticks every 100 ms. Each tick shows whole seconds left (49999 ms shows 49) and sets
        // progress to millis / (duration * 10), which runs from 100 at 50000 ms down toward 0. A
        // pause or cancel seen on a tick cancels the timer.
        countDownTimer = new CountDownTimer(durationMs, 100) {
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

            public void onFinish() {
                // A finish that arrives after a pause or cancel is dropped, so it cannot navigate
                // away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as on return from the
        // detail screen, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly: it shows the confirmation dialog and pauses, like
        // the close button.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that found neither flag set. It zeroes the bar, plays the
     * whistle if the pito preference is on (default on), speaks the pause text followed by the
     * next exercise name, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String descEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + descEjercicio);
        }

        Intent myIntent = new Intent(MainActivity12.this, Pause_13.class);
        MainActivity12.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        MainActivity12.this.finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with the test device and starts loading; the listener callbacks are
        // empty, so load results have no effect on the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events so it can manage
        // its own work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from reaching onFinish, and so from opening
        // Pause_13, after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance builds and shows the dialog at once, and no caller keeps the
     * reference. As an inner class, its exit button sets the activity's isCanceled flag and calls
     * the activity's methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close icon and the continue
            // button, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView botoncerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button botonsalir = dialog.findViewById(R.id.buttonSalir);
            final Button botoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            // Boton Cerrar
            botoncerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            // Boton salir
            botonsalir.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Setting isCanceled first keeps the paused timer from finishing into
                            // Pause_13. finishAffinity then closes this activity and those below
                            // it with the same affinity, and Clase4Nivel3Entreno5 is started as
                            // the new screen.
                            isCanceled = true;
                            dialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                        }
                    });

            // Boton continuar
            botoncontinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cierra el Dialogo y continua como si nada.
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

}
