/*
 * Runs a rest countdown that leads into MainActivity14. It shows an exercise name and an animated
 * GIF, then counts down 35 seconds on a label and a progress bar. When the countdown ends it plays
 * a whistle and speaks the name if those preferences are on, then opens MainActivity14. The click
 * listeners and the timer callbacks share isPaused, isCanceled and timeRemaining: listeners only
 * set the flags, the timer cancels itself on its next tick, and the continue button builds a new
 * timer from timeRemaining. The close icon and the back key open DialogCerrarRutina, whose exit
 * button leaves the workout and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    ////Objetos
    private AdView mBottomBanner;
    /**
     * Paused by every handler that pauses the countdown and restarted by the continue button and
     * onStart.
     */
    private GifImageView gifImageView;
    /**
     * ejercicioName is the title, the spoken cue for the next screen and the detail-screen title.
     * ejercicio0Name is spoken only when going back to MainActivity13.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left and is written by the onTick of both timers.
     */
    private TextView textView;
    /**
     * Holds the "pito" and "voz" keys, which switch the whistle and the spoken cues on. Both
     * default to true when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Initialised in onCreate before the timer starts, because onFinish and several button
     * handlers queue speech on it.
     */
    private TTSManager ttsManager = null;

    ////Variables de clase
    private int duration;
    /**
     * Set by the pause, info, detail, share, close and back handlers and cleared only by the
     * continue button. Both timers read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through previous, next or the dialog's exit button, so a timer still
     * running cannot navigate again from onFinish. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, kept so the continue button can restart from that point.
     * It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Created and loaded in onCreate, reloaded after each close, and shown from the exit button of
     * DialogCerrarRutina.
     */
    private InterstitialAd mInterstitialAd;

    // set the device id here, if in debug mode
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //para no cambiar la posición del dispositivo
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the countdown and the GIF first, so time does not run out and
        // change screens behind the dialog.
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name that is read below and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        // Used only as the "video" extra sent to DetailActivityClases.
        ejercicioVideo = "PCZJbQdYpsI";

        // Obtener el ID del TextView donde se mostrará el título
        TextView textViewTitulo= findViewById(R.id.titulo);

        //el nombre del ejercicio
        textViewTitulo.setText(ejercicioName);

        // Obtener el ID del GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el archivo GIF desde la carpeta assets
        InputStream inputStream;
        byte[] bytes;
        // An unreadable asset leaves the GIF empty, but the rest of the screen and the countdown
        // still start.
        try {
            // Reads the whole asset into memory because GifImageView takes the animation as a byte
            // array.
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Manejar cualquier error al cargar el GIF
        }
        ImageView ejer14 = findViewById(R.id.ejer14);
        // The following SRC_IN filter keeps this icon's outline and replaces all of its color with
        // colorRojo.
        ejer14.setImageResource(R.drawable.ic_ejercicios);

        // Establecer el color rojo en la imagen
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //toda la imagen del fondo
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Copied into final locals so the anonymous listener below can capture them and send the
        // values set here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //el nombre del ejercicio abre otra pantalla con la descripción
        LinearLayout textViewInfo = findViewById(R.id.info);
        textViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and navigating while the detail
                // screen is open. On return, the user resumes with the continue button.
                isPaused = true;

                //llama a otro activity
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);

                // Envía las variables necesarias para crear la información en el nuevo Activity
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // banner ad view
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here, and onResume, onPause and onDestroy then pass lifecycle
        // events to it.
        setUpBottomBanner();

        //Texto pause
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, parsed into duration below.
        String DURATION = "35";

        // Duración del contador
        duration = Integer.parseInt(DURATION);

        // Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes its filled part shrink from the opposite end as the
        // progress drops.
        progressBar.setRotation(180f);

        // Textview
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo que durará la acción que queremos realizar
        long startTime = duration * 1000;
        // With 35 s, startTime is 35000 ms. Updating every 100 ms keeps the bar smooth while the
        // label changes once per second.
        long interval = 100;
        countDownTimer = new CountDownTimer(startTime, interval) {

            public void onTick(long millisUntilFinished) {

                // Listeners never cancel the timer themselves. A set flag is noticed here, and the
                // timer stops within one interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Acá se muestra el cambio en el progressbar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Accion en porcentaje
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // Percentage of time left: the divisor is duration*10 = 350, so 35000 ms gives
                    // 100, 17500 gives 50 and 349 gives 0. The label shows whole seconds, so 34999
                    // ms appears as 34.
                    progressBar.setProgress(i);
                    // Saved on every tick so the continue button can resume from here.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers the end arriving after a pause or navigation was requested but before a
                // tick cancelled the timer.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the coming exercise as the screen switches to it.
                    ttsManager.initQueue(text);
                }

                // Cuando la operación se ha completado, el progreso termina
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the screens.
                Pause_14.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones just beneath it in the task
                // with the same affinity, so back from MainActivity14 does not return here.
                Pause_14.this.finishAffinity();
            }
        }.start();

        //Al pulsar sobre el icono cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Closing asks for confirmation, and pausing keeps the countdown from running out while
        // the dialog is up.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dialogo
                new DialogCerrarRutina(Pause_14.this);

                //parar animacion
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and the GIF, then hands a plain-text store address to the
        // system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parar animacion
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer is built; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                // Temporizador
                long startTime = timeRemaining;
                long interval = 100;
                if (countDownTimer != null) {
                    // Cancelling the old instance as well means only one timer drives the label,
                    // the bar and onFinish.
                    countDownTimer.cancel();
                }
                // Uses the same callbacks as the first timer but starts at timeRemaining. Progress
                // is still measured against the full duration, so pausing at 20000 ms resumes the
                // bar at 57, not 100.
                countDownTimer = new CountDownTimer(startTime, interval) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Acá se muestra el cambio en el progressbar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Accion en porcentaje
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            //the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Cuando la operación se ha completado, el progreso termina
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        Pause_14.this.overridePendingTransition(0, 0);
                        Pause_14.this.finishAffinity();
                    }
                }.start();
            }
        });


        ////Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar la animacion
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last recorded value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ////Ir al anterior
        ImageView anterior = findViewById(R.id.left);
        // Going back stops the countdown for good, speaks the previous exercise name and opens
        // MainActivity13. Unlike onFinish, it finishes only this activity.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });

        ////Ir al Siguiente
        ImageView siguiente = findViewById(R.id.right);
        // Skips the rest with the same steps as onFinish, except that there is no whistle and only
        // this activity is finished.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each closed interstitial starts a new load, so another ad can be ready the next time the
        // exit button shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible. The countdown flags are untouched,
        // so a paused timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden without touching the countdown flags.
        gifImageView.stopAnimation();
    }

    /**
     * Back never closes the screen directly because super is not called. Instead, the exit
     * confirmation is shown with the countdown paused.
     */
    @Override
    public void onBackPressed() {
        //Dialogo
        new DialogCerrarRutina(Pause_14.this);
        //parar la animacion
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. The close icon and the
     * continue button only dismiss it, so the countdown stays paused until the screen's own
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ////Buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)  dialog.findViewById(R.id.buttonContinuar);
            ////OnClick
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Clase5Nivel3Entreno6 and shows the interstitial on top before this
                    // screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into mInterstitialAd.
     * Called at startup and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, as onPause below does for pause.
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
        // Cancelling here keeps a running timer from calling back into the destroyed activity and
        // opening MainActivity14.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
