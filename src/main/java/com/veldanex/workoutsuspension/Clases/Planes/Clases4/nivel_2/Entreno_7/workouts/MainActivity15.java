/*
 * Runs one timed exercise screen: it shows the exercise name, a looping GIF read from assets and a
 * countdown of duration seconds, with optional spoken cues and a whistle at the end. One
 * CountDownTimer ticks every 100 ms and updates the text, the progress bar and timeRemaining. The
 * pause, info, detail, share and close actions only set isPaused. The next tick sees that flag and
 * cancels the timer, and the continue button later builds a new timer from timeRemaining. The back
 * arrow sets both flags and replaces this screen with Pause_15, while the close dialog can end the
 * whole task and return to Clase4Nivel2Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set in onCreate. Both timers divide by duration * 10 to scale
     * remaining milliseconds to the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish. Setting it true stops the running timer on its next tick,
     * and onFinish then does nothing, so the end actions are skipped.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set together with isPaused when the user leaves for the pause screen or ends the routine.
     * Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused. Continue uses it as the length
     * of the new timer, and onCountdownFinish resets it to 0 so continue refuses to restart a
     * finished exercise.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();  // Parar el gif mientras se muestra el diálogo
                isPaused = true;
                // Only pauses and does not cancel the timer directly. The running timer cancels
                // itself on its next tick, at most about 100 ms later.
                new DialogInfoClases4Nivel2Entreno7(MainActivity15.this);
            }
        });

        // Nombre e Imagen
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Loads the whole GIF into memory so GifImageView can decode it. If the asset is
            // missing the IOException is swallowed, and the view stays empty while the timer still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //detalleActivity
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        // Tapping the info area opens DetailActivityClases with the four final copies of name,
        // description, GIF file name and video id as extras.
        final LinearLayout llDetail = (LinearLayout) findViewById(R.id.info);
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // Parar el gif mientras se muestra la actividad detalle
                // Pauses the countdown before the detail screen opens. Coming back does not resume
                // it, so the user must press continue.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        //iconos instrumentos
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds, which gives a 40000 ms timer and a progress divisor of 400.
        duration = Integer.parseInt("40");

        // Configuración del banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar todo
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Each resume starts a new timer from timeRemaining, because a cancelled CountDownTimer
        // can't be resumed. The old one is cancelled first.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused, unfinished countdown can be resumed. Without this check, pressing
                // continue while running would start a second timer, and pressing it after the end
                // would start a timer of 0 ms.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation(); // Reanudar el gif
                isPaused = false;
                isCanceled = false;

                if (timer != null) {
                    // Cancelling the previous timer keeps two timers from writing to the same
                    // views and timeRemaining.
                    timer.cancel();
                }
                // Reanudar el temporizador desde donde se pausó
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cannot stop itself from outside, so each tick polls the flags
                        // and cancels itself. timeRemaining keeps the value from the tick before
                        // the pause.
                        if (isPaused || isCanceled) {
                            // Si se pone en pausa o se cancela, detén el temporizador
                            this.cancel();
                        } else {
                            // Actualizar el texto y el progreso del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 40: 30000 ms left gives 30000 / 400 = 75, and
                            // 40000 gives 100. Integer division makes the bar fall in steps of
                            // whole units.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a pause that happens in the last interval, when the timer reaches
                        // its end before a tick can cancel it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String wText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this runs only on a click,
                    // after onCreate has returned.
                    ttsManager.initQueue(wText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar el gif

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String wText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wText);
                }

                // Set after the spoken cue is queued. The timer stops on its next tick through the
                // check in onTick.
                isPaused = true; // Marcar como pausado
            }
        });

        ImageView left = findViewById(R.id.left); // atrás
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that neither timer callback touches the views or plays end
                // cues once this activity is finishing.
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String wText1 = getResources().getString(R.string.pausa);
                    String wText2 = ejercicioName;
                    ttsManager.initQueue(wText1 + wText2);
                }
                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishing here makes the pause screen replace this one instead of stacking on
                // top of it. overridePendingTransition(0, 0) turns off the switch animation.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // There is no forward arrow on this screen, so only the back arrow is shown.
        right.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the confirm dialog and then pauses. Closing the dialog with the X or
                // continue does not resume, so the continue button is still needed.
                new DialogCerrarRutina(MainActivity15.this);
                MainActivity15.this.gifImageView.stopAnimation();  // Parar el gif mientras se muestra el diálogo
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Parar el gif mientras se muestra el diálogo
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the other side as progress goes from 100
        // down to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must exist before any voice cue. Every initQueue call happens in click handlers or timer
        // callbacks, all after this line.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int seconds = duration;
        // 40 seconds become 40000 ms. The first timer starts at once, so the exercise begins
        // counting when the screen opens.
        long millis = seconds * 1000;

        timer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si se pone en pausa o se cancela, detén el temporizador
                    this.cancel();
                } else {
                    // Actualizar el texto y el progreso del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as in the resume timer: millisUntilFinished / (duration * 10)
                    // turns remaining milliseconds into 100 at the start and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                // onCountdownFinish runs only when the countdown ends normally, never after a
                // pause or a cancel.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start(); // Iniciar el temporizador por primera vez

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the user closes the interstitial, a new one is loaded so it is ready for the
        // next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial ahead of time, so the quit button in DialogCerrarRutina has
        // one to show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible. The countdown state is not
        // changed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden. The timer keeps running unless a flag was set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el diálogo de confirmación
        new DialogCerrarRutina(this);
        // The system back key shows the same confirm dialog as the close button and pauses the
        // countdown instead of leaving the screen.
        gifImageView.stopAnimation();  // Parar el gif al presionar el botón de retroceso
        isPaused = true; // Marcar como pausado
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, shows the
     * end text, and plays a whistle and a spoken end cue if the "pito" and "voz" preferences allow
     * them. Both preferences default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation(); // Detener el gif al finalizar el ejercicio

        // sonar pitar
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // mensaje voz
        if (sharedPref.getBoolean("voz", true)) {
            String wText = getResources().getString(R.string.end);
            ttsManager.initQueue(wText);
        }
    }

    /**
     * Loads one banner request when the activity is created. Both listener callbacks are empty, so
     * load results are not acted on.
     */
    private void setUpBottomBanner() {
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
        // The null check guards against lifecycle calls that happen before onCreate has bound the
        // banner.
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
        // Stops the active timer so it cannot tick against views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time, because a loaded interstitial serves one show. It is called
     * at start and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm-to-quit dialog. Creating an instance builds and shows it right away, so callers
     * discard the reference. Being an inner class lets it reach finishAffinity, startActivity and
     * the outer fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside tap. Like the X and continue
            // buttons, this only dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button bTerminar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bTerminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the same
                    // task. The new start of Clase4Nivel2Entreno7 then becomes the screen the user
                    // lands on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno7.class)); // Volver a la clase Clase4Nivel2Entreno7
                    mInterstitialAd.show();
                    // Setting this stops any later tick or finish callback from updating views or
                    // playing end cues while the activity closes.
                    isCanceled = true;
                }
            });
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
