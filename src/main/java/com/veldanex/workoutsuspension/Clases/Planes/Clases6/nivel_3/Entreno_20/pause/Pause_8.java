/*
 * Shows a 40-second preparation countdown before the next suspension exercise, with its GIF,
 * title, exercise list and progress bar, then opens the next workout screen. onCreate wires every
 * control. The shared isPaused and isCanceled flags and the timeRemaining field link the timer
 * callbacks to the info, pause, resume, skip, share and close controls. A tick that sees either
 * flag set cancels its timer, and resume builds a new timer from the last recorded remaining time.
 * When the countdown ends unpaused, an optional whistle and the spoken exercise name play,
 * MainActivity8 starts and the task's activities are finished. Banner and interstitial ads load
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Shown when the user leaves the routine from the close dialog, and requested again each time
     * it is closed so another is ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress bar, because each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    // Object de shareprefenreces que nos permite situar los datos almacenados por las opciones
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Icons of the exercise list. ejer8 is tinted as the current entry, and ejer11 to ejer15 are
     * hidden.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, pause, share, close and back. While it is true, a running timer cancels
     * itself on its next tick. Only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through skip or the close dialog, so that a late tick or finish callback
     * cannot also open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick. Resume restarts the countdown from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Data for the next exercise. ejercicio0Name is instead the name spoken when stepping back to
     * MainActivity7.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    /**
     * Added as a test device to every ad request built in this screen.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Indicamos el xml que se mostrará por pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        // OBTENER ID DE INFO Y MOSTRAR POPUP CON EXPLICACIONES DEL ENTRENAMIENTO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first makes the countdown cancel itself within one 100 ms tick while the
                // popup is open. Only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno20 dialogInfo = new DialogInfoClases6Nivel3Entreno20(Pause_8.this);
            }
        });

        //PREPARACION EJERCICIO QUE SIGUE

        ejercicio0Name = getResources().getString(R.string.z53);
        // The name, description, GIF asset and video id describe the exercise that follows. The
        // same name is spoken when the countdown ends or when skipping forward.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif  = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView titulo = findViewById(R.id.titulo);

        //OCULTAR EJERCICIOS DE LA LISTA
        ejer11 = findViewById(R.id.ejer11);
        // Entries 11 to 15 are hidden so the list only shows the earlier icons.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        titulo.setText(ejercicioName);

        //CARGAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array before animating. A read failure is
        // ignored and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONOS LISTA EJERCICIOS
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its alpha, which marks
        // entry 8 as the current one.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //CARGAR IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //EJEC INFO
        final String titulo2=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        final LinearLayout ejercicio = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Coming back does not resume it, so the
        // user has to press resume.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creamos el Intent
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Iniciamos la nueva actividad
                startActivity(intent);
            }
        });

        //CARGAR BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TITULO PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Tiempo de preparación para ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the initial timer below runs for 40 * 1000 = 40000 ms.
        duration =  Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar upside down. Its value still falls from full to empty as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ PARA EJERCICIO 0
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long l = duration * 1000;
        // Ticks every 100 ms. That fine interval lets pause take effect quickly and keeps the bar
        // moving smoothly.
        countDownTimer = new CountDownTimer(l, 100) {
            @Override
            public void onTick(long l) {
                // Cancelling from inside the tick is how a pause actually stops this timer.
                // Nothing else stops it until resume, skip or destroy.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 39950 ms shows "39" and the last partial second
                    // shows "0".
                    String string = String.valueOf(l / 1000);
                    textView.setText(string);
                    // Gives a percentage. 40000 / (40 * 10) = 100 at the start, and 20000 / 400 =
                    // 50 halfway through.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or a skip does nothing, so the next screen
                // is never opened twice.
                if (isPaused || isCanceled) return;
                //PITIDO Y VOZ PARA NOMBRAR EL EJERCICIO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // going back from MainActivity8 cannot return to this countdown.
                finishAffinity();
            }
        }.start();


        ImageView ButtonClose = (ImageView) findViewById(R.id.buttonClose);
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown immediately by its constructor. The countdown is paused
                // while it is open.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the countdown does not run out while the
                // user is sharing.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Pause_8.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView ButtonResume = findViewById(R.id.continuar);
        ButtonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume is ignored unless the countdown was paused first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left. For example, pausing at 12300 ms
                // resumes with a 12300 ms timer.
                long l = timeRemaining;
                if (countDownTimer != null) {
                    // Any previous timer is cancelled so that only one timer updates the text, the
                    // bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(l, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String string = String.valueOf(l / 1000);
                            textView.setText(string);
                            // Still divides by the full 40 seconds, so the bar continues from
                            // where it stopped instead of refilling. 12000 ms shows 30.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String spokenText = ejercicioName;
                            ttsManager.initQueue(spokenText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView ButtonPause = findViewById(R.id.pausa);
        ButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels at its next tick, and
                // timeRemaining keeps the last value for resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
            }
        });


        // Boton on click LEFT
        ImageView ButtonLeft = findViewById(R.id.left);
        ButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop any pending callback of the timer. finish() closes only this
                // screen, unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicio0Name;
                    ttsManager.initQueue(spokenText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton on click RIGHT
        ImageView ButtonRight = findViewById(R.id.right);
        ButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the next exercise straight away,
                // announcing its name as the timer would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CARGAR ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so a later exit from the routine can show
        // another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible. It does not clear isPaused, so a
        // paused countdown stays paused.
        super.onStart();
        // CARGA ANIMACIÓN AL INICIAR
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the animation stops here. isPaused is not set, so leaving the screen does not pause
        // the countdown through the flags.
        super.onStop();
        // PAUSA ANIMACIÓN AL SALIR
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while the
        // dialog is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each interstitial request is built the same way as the banner's, tagged with DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load the request
        mInterstitialAd.loadAd(adRequest);
    }


    // CARGAR ANUNCIO (BANNER)
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner events change nothing in this screen.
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
        // The banner is paused, resumed and destroyed with the activity lifecycle. The null checks
        // guard against calls made before onCreate has assigned it.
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
        // Cancelling here keeps a finish callback from starting MainActivity8 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation when it is constructed. Callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap. Like the
            // close and continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //RECOGER BOTON CERRAR
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //RECOGER BOTON SIGUIENTE Y VOLVER
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //CERRAR DIALOG BOTON CERRAR
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until resume is
                    // pressed.
                    dialog.dismiss();
                }
            });
            //PARAR BOTON VOLVER
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exits the routine: it clears the task's activities, opens the
                    // Clase6Nivel3Entreno20 screen and shows the interstitial. isCanceled keeps
                    // any remaining timer callback from opening the next exercise.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            //CONTINUAR BOTON CONTINUAR
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
