/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 35 seconds with a text readout and a progress circle, and then opens the next
 * pause screen. The countdown state lives in isPaused, isCanceled and timeRemaining, which both
 * CountDownTimer instances and the button handlers read. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick, while play builds a new timer from timeRemaining. The
 * arrows jump to the previous or next pause screen, and the close button and back key open an exit
 * dialog. Spoken cues through TTSManager depend on the "voz" preference and the end whistle on
 * "pito", and a bottom banner and an interstitial ad are loaded in onCreate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise texts, set once in onCreate; ejercicioName is spoken when going back, and
     * ejercicioNext when going forward or when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    private TextView textView;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the countdown runs duration * 1000 ms, and the progress divisor
     * duration * 10 makes the bar value go from 100 down to 0.
     */
    private int duration;

    // AdMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Shared Preferences
    private SharedPreferences sharedPref;

    // TTS object
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the ticks and lets play resume, while isCanceled is set when leaving the
     * screen so that no later tick or onFinish acts after navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; play restarts from this value rather than
     * from the exact moment the pause was pressed.
     */
    private long timeRemaining = 0;
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, so the running
                // countdown cancels itself on its next tick and only the play button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        ejercicioNext = getResources().getString(R.string.z78);

        {
            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);

        }
        {
            TextView text = findViewById(R.id.titulo);
            text.setText(ejercicioName);

        }
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array; if it cannot be opened, the exception is
        // ignored and the countdown still runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture the values assigned above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise texts as extras, and the countdown stays
                // paused while it is shown.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");  //-- Tiempo en segundos

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Al hacer clic en ic_play on click
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play acts only after a pause; while the countdown is running it returns, so a
                // second timer is never stacked on the current one.
                if (!isPaused) return;
                // Iniciar animación del gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer has normally already cancelled itself on a paused tick; cancelling
                // again makes sure only the new timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el countdown con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo restante y progreso hasta el final
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50, while the text shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante para poder continuar después de pausar
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el timer si se pausa la actividad
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit that happens right before the end must not trigger
                        // navigation, so onFinish checks the same flags as onTick.
                        if (isPaused || isCanceled) return;
                        // Pasar a la siguiente pausa cuando el contador llega a cero
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but this runs only on a click after
                // onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        // Al hacer  clic en ic_pause on click
        ImageView imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la animación del gif
                gifImageView.stopAnimation();
                // The timer is not cancelled here; setting isPaused makes the next tick, at most
                // 100 ms later, call cancel() and leave timeRemaining at its last value.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Pausar el countdown
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer stops and onFinish cannot open a
                // second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent mainIntent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(mainIntent);
                MainActivity9.this.overridePendingTransition(0, 0);
                // finish() drops this screen from the back stack, and onDestroy then cancels the
                // timer.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens Pause_10, the same screen that onCountdownFinish opens
                // when the time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent mainIntent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(mainIntent);
                MainActivity9.this.overridePendingTransition(0, 0);

                finish();
            }
        });

        // Al hacer clic en el boton cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity9 activity = MainActivity9.this;
                // The dialog shows itself from its constructor; the GIF and countdown are paused
                // while it is open.
                new DialogCerrarRutina(MainActivity9.this);
                // Pausar la animación del gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la animación del gif
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, because the chooser covers the screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String android_uri = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, android_uri);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotar el círculo de progreso 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa el tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el countdown
        long millisInFuture = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // This is the same tick logic as in the play handler, starting from the full
                // duration instead of timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo restante y progreso hasta el final
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante para poder continuar después de pausar
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el timer si se pausa la actividad
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la siguiente pausa cuando el contador llega a cero
                onCountdownFinish();
            }
        }.start();

        // Inicializa el  interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is shown only from the exit dialog's Salir button.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loading a new ad on each close keeps one ready for a later exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // Reanuda la animación cuando la actividad vuelve a ser visible
    @Override
    protected void onStart() {
        // Only the GIF restarts here; isPaused is unchanged, so a paused countdown stays paused
        // until play is pressed.
        super.onStart();
        // Iniciar la animación del gif
        gifImageView.startAnimation();
    }

    // Pausa la animación cuando la actividad deja de ser visible
    @Override
    protected void onStop() {
        super.onStop();
        // Pausar la animación del gif
        gifImageView.stopAnimation();
    }

    // Pausa en la animación del gif y muestra el cuadro de diálogo de salida cuando el usuario hace click
    // en el botón retroceder
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and the countdown pauses until
        // the user chooses.
        new DialogCerrarRutina(MainActivity9.this);
        // Pausar la animación del gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Pasar a la siguiente pausa cuando el contador llega a cero
    private void onCountdownFinish() {
        // Poner el progressBar en 0
        progressBar.setProgress(0);
        // Reproducir un pitido al terminar la cuenta atrás
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on or absent, since its default
            // is true.
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        // Reached only from onFinish with neither flag set, so this transition happens once per
        // countdown.
        Intent mainIntent = new Intent(this, Pause_10.class);
        startActivity(mainIntent);
        this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request registers the test device; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // The banner is resumed and paused with the activity lifecycle; the null checks cover a
        // call before findViewById has run.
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
        // Cancelling here stops ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds the same test-device request as the banner and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // salida con cuadro de diálogo personalizado
    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows the dialog, and callers keep no reference.
         * Because it is cancelable, tapping outside or pressing back dismisses it and leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(final Context context){

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog, so the exercise remains
                    // paused until play is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Iniciar la actividad principal
                    Intent mainIntent = new Intent(MainActivity9.this.getApplicationContext(), Clase6Nivel3Entreno22.class);
                    // Exit opens the workout's overview activity, shows the interstitial and
                    // finishes this screen.
                    MainActivity9.this.startActivity(mainIntent);
                    mInterstitialAd.show();
                    // Mantener variable valor true para que el countdwon no siga ejecutandose
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the close icon, the countdown is not restarted here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
