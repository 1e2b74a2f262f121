/*
 * Runs a 45-second rest countdown between exercises. It shows the upcoming exercise's title and
 * gif, then opens MainActivity3 when time runs out. Two flags, isPaused and isCanceled, are shared
 * by every button handler and both timer bodies. Pausing controls set isPaused and leaving
 * controls set both. While either flag is set, each timer's onTick cancels that timer and its
 * onFinish does nothing. Continue builds a fresh timer from timeRemaining, the last value a tick
 * stored. Whistle and speech follow the "pito" and "voz" preferences, which default to on. The
 * exit dialog shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * onCreate wires every control and starts the first timer. The lifecycle overrides only drive the
 * gif, the banner and the final timer cancel.
 */
public class Pause_3 extends AppCompatActivity{

    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any listener or timer can call initQueue on it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by the info, detail, close, share, pause, back, left and right handlers. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick. It is 0 until the first tick, and
     * continue uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only by the left button, just before it opens MainActivity2.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the gif and setting isPaused halts the countdown on its next tick. It
                // stays halted until the continue button is pressed, whatever the info dialog
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno6 dialog = new DialogInfoClases5Nivel1Entreno6(Pause_3.this);
            }
        });

            ejercicio0Name =getResources().getString(R.string.z02);
            // The upcoming exercise: its name is shown as the title, spoken when the timer ends,
            // and spoken by the right button.
            ejercicioName =getResources().getString(R.string.z63);
            ejercicioDesc =getResources().getString(R.string.Desc_z63);
            ejercicioGif ="z63.gif";
            ejercicioVideo ="W-whbDygCLM";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

            // Reads the whole gif asset into memory and plays it. If the asset cannot be read, the
            // exception is swallowed and the view gets no bytes.
            try
            {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }
            catch (IOException e)
            {

            }

        ImageView imageEjer = findViewById(R.id.ejer3);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour resource.
        imageEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local copies that the detail listener below captures.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen also pauses the countdown. Coming back does not resume it;
        // only continue does.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textP = findViewById(R.id.textPausa);
        textP.setText(R.string.preparate);

        // Obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la pausa en segundos
        duration = Integer.parseInt("45");

        // Obtenemos el ProgressBar por su ID
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so it drains from the other side as
        // progress falls.
        progressBar.setRotation(180);

        // Obtenemos el TextView por su ID
        textView = findViewById(R.id.timer);

        //TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Creamos un nuevo contador con una duracion de 'duration' segundos y un intervalo de 100 milisegundos
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Establecemos el texto a mostrar como el tiempo restante en segundos
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 44999 ms shows 44, and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculamos el progreso actual y lo establecemos en la barra de progreso
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself here, so a flag set by any handler stops it within
                    // one 100 ms interval. Continue later replaces it rather than restarting it.
                    cancel();
                }
            }
            public void onFinish() {
                // A finish that arrives after a pause or a leave must not play cues or navigate.
                if (isPaused || isCanceled) return;
                // Al terminar, avisamos con silbato y voz y pasamos al siguiente ejercicio
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from MainActivity3 does not land here.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. isPaused then stops the
                // timer on its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown, and returning from the chooser leaves it paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken resume cue, if voice is enabled.
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts. Its first tick checks them
                // and would otherwise cancel it at once.
                isCanceled = false;
                // Obtener el tiempo restante actual al momento de la pausa
                long currentRemainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced. onDestroy can only
                    // cancel the timer this field still holds.
                    countDownTimer.cancel();
                }
                // Iniciar un nuevo contador regresivo con el tiempo restante actual
                countDownTimer = new CountDownTimer(currentRemainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausa
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Botón izquierda
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself, and its finish cannot
                // open MainActivity3 after the user has gone back.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity, whereas the timer's finish uses
                // finishAffinity.
                finish();
            }
        });
        // Botón derecha
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The same name the timer's finish speaks, because right skips the rest of the
                    // pause and opens the same screen.
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each closed ad triggers a new load, so the exit dialog can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargamos el siguiente anuncio al cerrar el actual
                requestNewInterstitial();
            }
        });
        // First load. show() is called only from the exit dialog's leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif every time the activity becomes visible, whatever isPaused holds. The
        // countdown itself is not touched.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops; the pause flags are left as they are.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Aquí no llamamos al método super.onBackPressed() para deshabilitar la función del botón de retorno
        //Dialogo cerrar
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit confirmation in its constructor. Callers keep no use of the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes it and leaves the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes this affinity stack, then opens Clase5Nivel1Entreno6 and shows the
                    // interstitial over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    // Every caller set isPaused before opening this dialog, so the timer's finish
                    // is already blocked. This flag adds the cancel state.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the screen's own continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial.
     * It runs at startup and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request. Both listener callbacks are empty.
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
    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity.
            mBottomBanner.resume();
        }
    }
    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels whichever timer the field holds now: the first one, or the last one continue
            // created.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
