/*
 * Runs one timed exercise screen of a workout, showing the exercise's animated GIF, a 40-second
 * countdown with a progress bar, and optional spoken and whistle cues read from default shared
 * preferences. The countdown is never paused directly: the buttons, dialogs and back key set the
 * isPaused or isCanceled flags, each timer tick checks them and cancels itself, and Play builds a
 * new timer from the last remaining time. When the countdown ends, or the user skips ahead, it
 * opens Pause_15; skipping back opens Pause_9. Leaving through the close dialog returns to the
 * plan screen and shows an interstitial ad loaded during onCreate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    //Anuncio final entreno
    private InterstitialAd mInterstitialAd;

    //Device ID, para poder recibir anuncios de prueba
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Shared pause flag, set by Pause, Info, share, close and back; only the Play button clears
     * it. The timer reads it on every tick, so setting it stops the countdown without holding a
     * reference to the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good (skip buttons or Salir in the close dialog) so a
     * still-running timer cancels itself and never reaches onCountdownFinish. Play resets it to
     * false.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that was not stopped; Play restarts the countdown from
     * this value. It starts at 0 and is written only inside onTick.
     */
    private long timeRemaining = 0;

    /**
     * Data for the single exercise this screen shows; name, description, GIF and video are sent to
     * the detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Evitar la rotación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar temporizador
                isPaused = true;
                //Mostrar dialog
                new DialogInfoClases6Nivel3Entreno9(MainActivity9.this);
            }
        });

        //Inicializar variables
        ejercicioName = MainActivity9.this.getResources().getString(R.string.z32);
        // Both texts come from string resources, so they follow the device language.
        ejercicioDesc = MainActivity9.this.getResources().getString(R.string.Desc_z32);
        // Asset file name, opened below through getAssets(), so it must exist in the app's assets
        // folder.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = MainActivity9.this.getResources().getString(R.string.z64);

        // The shared layout has slots ejer11 to ejer15; they are hidden here so only the remaining
        // tool icons stay visible.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Asignar imagen de fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Asignar titulo dependiendo del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Copies kept in locals so the anonymous click listener below can capture them.
        String finalTitulo = ejercicioName;
        String finalDiscripcion = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        //Asignar Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened, the view stays empty and the screen goes on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {

        }

        //Icono de la herramienta del ejercicio
        ImageView ejer9Image = findViewById(R.id.ejer9);
        ejer9Image.setImageResource(R.drawable.ic_tool_8);

        //Dialogo de información
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar temporizador
                isPaused = true;
                // Opening the detail screen sets isPaused, so the countdown is still stopped when
                // the user comes back and restarts only when Play is pressed.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDiscripcion);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Botones
        ImageView btnPlay = findViewById(R.id.continuar);
        ImageView btnPause = findViewById(R.id.pausa);
        ImageView btnLeft = findViewById(R.id.left);
        ImageView btnRight = findViewById(R.id.right);
        ImageView btnClose = findViewById(R.id.buttonClose);
        ImageView btnShare = findViewById(R.id.buttonShare);

        //Acceso a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio en segundos
        duration = Integer.parseInt("40");

        //Load bottom Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();

        //Botón Play
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown runs, so repeated taps cannot start a second timer
                // alongside the first.
                if (!isPaused) return;
                //Dar play al gif
                gifImageView.startAnimation();
                //Play counter
                isPaused = false;
                isCanceled = false;
                long milisUntilFin = timeRemaining;
                // Cancels the old timer object before replacing it, in case it has not yet reached
                // a tick that would stop it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisUntilFin, 100) {
                    @Override
                    public void onTick(long l) {
                        // Pausing never stops the timer directly. The flag is checked here and at
                        // the start of onFinish, so the timer cancels itself on its next tick, up
                        // to 100 ms after the button press.
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(l / 1000));
                            // Remaining time as a percentage: duration * 10 is 400 for 40 seconds,
                            // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause that arrives after the last tick would otherwise still advance
                        // to the next screen; this check keeps a paused or cancelled timer from
                        // moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        //Boton Pause
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar gif
                gifImageView.stopAnimation();

                //TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                //Parar contador
                isPaused = true;
            }
        });

        //Botón atras
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cancelar y parar contador
                isPaused = true;
                isCanceled = true;
                //TTS Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = MainActivity9.this.getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The announcement joins the resource text and the exercise name with no
                    // separator, so any spacing has to be inside the resource string.
                    String nombreCompleto = texto + nombre;
                    ttsManager.initQueue(nombreCompleto);
                }
                //Salta al anterior
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón adelante
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cancelar y parar contador
                isPaused = true;
                isCanceled = true;

                //TTS Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = MainActivity9.this.getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String nombreCompleto = texto + nombre;
                    ttsManager.initQueue(nombreCompleto);
                }
                //Salta al siguiente
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; no reference is kept, and
                // the countdown stays paused until Play is pressed, even if the dialog is just
                // dismissed.
                new DialogCerrarRutina(MainActivity9.this);
                //Parar gif
                gifImageView.stopAnimation();
                //Parar contador
                isPaused = true;
            }
        });

        //Botón compartir
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar gif
                gifImageView.stopAnimation();
                //Parar contador
                isPaused = true;
                //New intent para compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                // Plain-text share handed to the system chooser; the countdown stays paused while
                // the share sheet is open.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                //Compartir con cualquier aplicación
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Inicializando ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it run in the opposite direction as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicializar tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer
        long totalTimeCountInMilliseconds = duration * 1000;

        long finalTotalTimeCountInMilliseconds = totalTimeCountInMilliseconds;
        // First countdown, started as soon as the screen is created; its callbacks match the one
        // Play builds, so changes to the tick or finish handling must be made in both.
        countDownTimer = new CountDownTimer(finalTotalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long l) {
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Anuncio final clase
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Id del anuncio
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloads a fresh ad each time one is closed, so a later show() call has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Solicitar nuevo anuncio
                requestNewInterstitial();
            }
        });

        //Solicitar nuevo anuncio intersticial
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();

        //Iniciar animación del detalle
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Parar animación del detalle
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //No dejar que vuelva atras
        //Mostrar dialog de cierre
        new DialogCerrarRutina(MainActivity9.this);
        //Pausar gif
        gifImageView.stopAnimation();
        //Parar contador
        isPaused = true;
    }

    //Method onCountdownFinish
    private void onCountdownFinish() {

        //Stop timer and play sound
        progressBar.setProgress(0);

        //Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //TTS Voz
        if (sharedPref.getBoolean("voz", true)) {
            String texto = MainActivity9.this.getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String nombreCompleto = texto + nombre;
            ttsManager.initQueue(nombreCompleto);
        }
        //Salta al siguiente
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Admob crear la petición para el banner
    private void setUpBottomBanner() {
        // Both the banner and the interstitial build their requests with the same test-device ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made before the banner view was found in onCreate.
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
        // Cancels the timer directly, since no further ticks would check the flags once the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Nuevo anuncio después del entrenamiento
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading is asynchronous; show() in the close dialog shows an ad only if one has finished
        // loading by then.
        mInterstitialAd.loadAd(adRequest);
    }


    //Dialog cerrar entreno
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog without ending the workout, the same as
            // Cerrar and Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the plan screen, then dismisses the dialog and finishes this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intent);

                    //Mostrar anuncio intersticial después del entrenamiento
                    mInterstitialAd.show();

                    //Cancelar contador
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only when Play is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
