package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercises 7 and 8 of this workout. It counts down a fixed pause, then
 * opens MainActivity10. It can also go back to MainActivity9, skip ahead, or close the routine.
 */
public class Pause_10 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Passed to every AdRequest built in this class as a test device id, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is the upcoming exercise. It fills the title and the detail screen extras, and
     * it is spoken when the pause ends or is skipped.
     */
    String ejercicioName;
    /**
     * Spoken only by the back arrow, just before returning to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Both countdowns check these flags on every tick. CountDownTimer has no pause, so setting
     * either flag makes the running timer cancel itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer. The continue button starts a new timer
     * from this value. It stays 0 until the first tick, so continuing before then starts a timer
     * with no time left.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // forzar la orientación del telefono en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el GIF e indica que está pausado
                gifImageView.stopAnimation();
                // Opening the info dialog sets isPaused as well, so the countdown stops behind it.
                isPaused = true;

                // Crea una instancia de DialogInfoClases
                new DialogInfoClases6Nivel3Entreno15(Pause_10.this);
            }
        });

        // The gif, description and video values set below all describe the upcoming exercise, the
        // same one named in ejercicioName.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // These are final local copies, so the info listener below can capture them. They hold the
        // values assigned just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Encuentra el ImageView por su ID en el layout
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset name must match a file in assets. If opening or reading fails, the
            // exception is swallowed, setBytes is never called, and the rest of onCreate still
            // runs.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo over the icon's opaque pixels only, so the icon keeps its shape.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout liner = findViewById(R.id.info);
        // Opening the detail screen also sets isPaused, so the countdown stops while it is shown.
        liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa el GIF e indica que está pausado
                gifImageView.stopAnimation();
                isPaused = true;

                // The four extras are keyed by plain strings, so the receiving screen has to read
                // exactly these names.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                //envia a la otra activity informacion extra
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BOTTOM BANNER AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Build the ad request first
        setUpBottomBanner();

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // Obtenga las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenga la duración de la pausa
        String duración = "45";
        // The pause length is fixed at 45 seconds here and is not read from sharedPref. The
        // progress formula below depends on duration being in seconds.
        duration = Integer.parseInt(duración);

        // Obtenga una referencia a la barra de progreso circular y el TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        // Shows whole seconds remaining, updated on every tick that is not paused.
        textView = findViewById(R.id.timer);

        // Inicializar TextToSpeech
        ttsManager = new TTSManager();
        // TTSManager is set up before the countdown starts, because the timer callbacks and the
        // buttons queue speech through it.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms. This is int arithmetic, which is fine for any pause shorter than
        // about 24 days.
        long millisInFuture = duration * 1000;
        // The second argument is the tick interval in ms. Each tick updates the text and the bar
        // and records timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Once the flag is set, this timer ends without calling onFinish. From then on,
                // only the continue button can move the screen forward by starting a fresh timer.
                if (isPaused || isCanceled) {
                    // Si el temporizador está pausado o cancelado, detenga la cuenta regresiva
                    cancel();
                } else {
                    // The integer division truncates, so the text reads 44 for most of the first
                    // second and 0 during the last one.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This maps the remaining time onto 0..100. For example, 22500 ms / (45 * 10)
                    // = 50. The result assumes the bar's maximum is 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is only updated on ticks that were not paused, so it holds the value
                    // from the last tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled but still reaches onFinish returns here,
                // with no sound and no navigation.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" settings default to on when they have never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                // The upcoming exercise name is spoken before the next screen opens.
                ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);

                // Inicia la siguiente actividad
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                // Deshabilita la animación de transición que causa la finalización de la actividad.
                overridePendingTransition(0, 0);
                // finishAffinity clears every activity in this task below it as well, so back from
                // MainActivity10 cannot return here. The skip buttons use finish() instead and
                // leave the stack as it is.
                finishAffinity();
            }
        }.start();

        // Configurar el clic de los botones
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens on top of this screen. The pause flag is what actually
                // stops the countdown behind it.
                new Pause_10.DialogCerrarRutina(Pause_10.this);
                // Pausa el GIF e indica que está pausado
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa el GIF e indica que está pausado
                gifImageView.stopAnimation();
                isPaused = true;

                // Crea un objeto de Intención de envío
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // Establezca el tipo de texto a compartir
                shareIntent.setType("text/plain");

                // Establezca el texto que desea compartir
                String shareMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                // Muestra el selector de aplicaciones para compartir
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume announcement is queued before the new timer starts.
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                // cambia el estado al valor inicial
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it. The old timer is not restarted: it has already cancelled itself.
                isPaused = false;
                isCanceled = false;

                // Continuar con el temporizador desde el tiempo que falta
                long remainingTime = timeRemaining;
                // If continue is pressed within 100 ms of pausing, the old timer may not have seen
                // the flag yet. Cancelling it here keeps it from ticking on once the flags are
                // cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el temporizador está pausado o cancelado, detenga la cuenta regresiva
                            cancel();
                        } else {
                            // The seconds are truncated here too, the same as in the first timer.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This still divides by the full duration, so the bar resumes at the
                            // same fraction where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // This uses the same settings, with the same default of on, as the first
                        // timer's onFinish.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);

                        // Cuando finaliza el temporizador
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);

                        // Deshabilita la animación de transición que causa la finalización de la actividad.
                        overridePendingTransition(0, 0);
                        // As in the first timer, finishAffinity removes the whole task stack on
                        // the way to MainActivity10.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer notices it on its next tick, and
                // timeRemaining keeps the last ticked value for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Spoken only when "voz" is on, which is the default when it was never saved.
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView retroceder = findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancela el temporizador actual
                isPaused = true;
                // Setting isCanceled as well as isPaused means a timer started later by the
                // continue button would also cancel on its first tick.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The name of the previous exercise is announced before going back to it.
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }

                // Inicia la actividad anterior
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);

                // Deshabilita la animación de transición que causa la finalización de la actividad.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancela el temporizador actual
                isPaused = true;
                // Both flags stop the running timer on its next tick, so its onFinish cannot open
                // MainActivity10 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                // Inicia la siguiente actividad
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                // Deshabilita la animación de transición que causa la finalización de la actividad.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTITIAL AD
        // Set up my interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The return value is discarded, and the ad is not loaded yet at this point.
        mInterstitialAd.isLoaded();
        // Define an onAdClosed listener that preloads the next ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // This first request happens only after the listener is set, so every later reload goes
        // through onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // This also restarts the GIF when the screen returns after the share sheet or the detail
        // screen. The countdown, however, stays paused until continue is pressed.
        super.onStart();
        // Reanudar el GIF cuando se reanuda la actividad
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the GIF stops here. The countdown is left alone, so it keeps running while the
        // screen is hidden unless a pause flag was already set.
        super.onStop();
        // Pausar el GIF cuando la actividad está en segundo plano
        gifImageView.stopAnimation();
    }

    // Se ejecuta al pulsar el boton ATRAS
    @Override
    public void onBackPressed() {
        new Pause_10.DialogCerrarRutina(this);
        // Pausa el GIF e indica que está pausado
        gifImageView.stopAnimation();
        // Back never leaves the screen directly. It pauses the timer and asks for confirmation
        // first.
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. Tapping outside it, the close icon, or continue
     * only dismisses it. The timer stays paused in all of these cases, and continue on the main
     * screen resumes it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            //Crea el cuadro de diálogo
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These ids must exist in cuadro_dialogo_cerrar_rutina. Otherwise findViewById returns
            // null and the setOnClickListener calls below fail.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Cierre rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole task is finished first, and then the workout's overview screen is
                    // started in its place.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));

                    // show() is called whether or not the interstitial has finished loading.
                    mInterstitialAd.show();
                    // This makes sure no timer can reach onFinish and open MainActivity10 after the
                    // user has left.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Muestra el cuadro de diálogo
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every request marks DEVICE_ID as a test device. The same helper shape is used for the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // This builds the same request as requestNewInterstitial, with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Carga el banner inferior
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so this listener adds no behaviour.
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
        // The null checks keep these lifecycle calls from failing if the banner view is absent
        // from the layout.
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity.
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
        // Continue cancels the old timer before replacing it, so this field holds the only timer
        // that can still tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner, which is not used after this point.
            mBottomBanner.destroy();
        }
    }
}
