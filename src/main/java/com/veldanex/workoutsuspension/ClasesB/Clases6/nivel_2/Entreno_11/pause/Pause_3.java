/*
 * Runs a 40-second rest countdown before one exercise of a suspension-training session, showing
 * that exercise's title and looping GIF, a progress bar and the seconds left. onCreate wires every
 * view and starts the first CountDownTimer. Each tick stores the remaining milliseconds in
 * timeRemaining, and the pause, info, share and close actions only set isPaused, which makes the
 * running timer cancel itself on its next tick. The continue button then builds a fresh timer from
 * timeRemaining. When a timer finishes unpaused it whistles and speaks the exercise name according
 * to the "pito" and "voz" preferences, then opens MainActivity3. The arrow buttons and the exit
 * dialog set isCanceled, so no finishing timer can navigate after the user has left.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise started by MainActivity3. A countdown runs, and when it
 * ends or "next" is tapped, MainActivity3 opens; "previous" opens MainActivity2.
 */
public class Pause_3 extends AppCompatActivity{

    /**
     * Default shared preferences, read at each whistle or speech decision; the "pito" and "voz"
     * keys count as true when they were never stored.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the scale of the progress formula in both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or covers the countdown. While it is true, the next tick
     * cancels the timer and onFinish returns without navigating, so the countdown stays frozen at
     * timeRemaining until continue is tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, while continue clears it again; it stops a timer
     * that is still counting from opening MainActivity3 afterward.
     */
    private boolean isCanceled = false;

    //Variables TimerPause
    private long timeRemaining = 0;
    /**
     * Loaded once from assets in onCreate, stopped whenever the countdown pauses, and restarted by
     * continue and onStart.
     */
    private GifImageView gifImageView;

    //Variables del ejercicio

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    /**
     * Name of the preceding exercise, spoken only when the back arrow opens MainActivity2.
     */
    String ejercicio0Name;
    /**
     * Passed unchanged as the "video" extra to DetailActivityClases.
     */
    String ejercicioVideo;


    //Variables Admob

    private AdView mBottomBanner;
    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown, then creates the info dialog for this training;
        // the countdown resumes only through the continue button.
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno11 dialog = new DialogInfoClases6Nivel2Entreno11(Pause_3.this);
            }
        });

        //EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.trx_09);

        //EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        //UBICAR EL WIDGET TITULO_EJERCICIO
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //PONER EL ARCHIVO GIF CON LIBRERIA FELIPECSL
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen keeps running
        // with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //FIN GIF EJERCICIO

        //GLOBO
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with the red resource color.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //CLICK LAYOUT INFO BOTON

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoText = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the rest countdown stops while the user
        // reads; after returning it stays paused until continue is tapped.
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Abrir la nueva actividad
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //IMPLEMENTACION ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXOVIEW PAUSA - CONTINUAR
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 40. Changing it changes both the countdown length and the progress scale
        // below.
        duration = Integer.parseInt("40"); // Duración en segundos

        //PI DE LA BARRA DE PROGRESO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it mirrored, so it empties from the opposite side as
        // the progress falls.
        progressBar.setRotation(180);
        //TEXTO  TEMPORIZADOR

        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech helper is created before the timer starts, so onFinish and the
        // buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, and the timer ticks every 100 ms.
        long durationInMillis = duration * 1000L; //Duracion
        //INICIA TEMPORIZADOR INICIAL
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or exit is only noticed here, up to 100 ms after the flag is set, and
                // the timer then cancels itself; timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39 and the final second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the full range onto 0 to 100. With duration 40,
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcula el progreso
                    progressBar.setProgress(progress); // Actualiza el progreso de la barra
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or an exit, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0); // Actualiza el progreso de la barra

                // Abrir la nueva actividad después de la cuenta regresiva
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // same task affinity, so back from MainActivity3 does not return to this rest
                // screen or to earlier ones.
                finishAffinity();
            }
        }.start();

        //CIERRA VENTANA CERRAR
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the quit dialog and pauses. The dialog's continue and close buttons only
                // dismiss it, so the countdown stays frozen until the continue button on this
                // screen.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BOTON
        ImageView shareImage = findViewById(R.id.buttonShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers a plain-text link to the app's store page
                // through the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR EJERCICIO PRESIONANDO BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so tapping continue cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by a tick. For example, a pause at 23400 ms
                // restarts a 23400 ms timer whose bar continues from 58 (23400 / 400), because
                // duration still sets the scale.
                long durationInMillis = timeRemaining;
                // If continue follows pause within one 100 ms tick, the old timer never saw the
                // flag and would keep running, so it is canceled explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: whistle, speech, then a jump to
                        // MainActivity3 that closes this activity and those below it in the same
                        // affinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0); // Actualiza el progreso de la barra
                        // Abrir la nueva actividad después de la cuenta regresiva
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR EJERCICIO PRESIONANDO
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });
        //FIN PAUSAR EJERCICIO

        //BOTON ATRAS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> {
            isPaused = true;
            // isCanceled makes the next tick of any running timer cancel it, so onFinish cannot
            // open MainActivity3 after the user has already left.
            isCanceled = true;
            // Speaks the previous exercise's name, then opens MainActivity2 with no animation;
            // finish() closes only this activity.
            if (sharedPref.getBoolean("voz", true)) {
                String nombre = ejercicio0Name;
                ttsManager.initQueue(nombre);
            }
            // Abrir la actividad del ejercicio anterior
            Intent intent = new Intent(Pause_3.this, MainActivity2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
        //BOTON NEXT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(v -> {
            isPaused = true;
            // Cancels the countdown so its onFinish does not start MainActivity3 a second time.
            isCanceled = true;
            // Skips the rest of the countdown by speaking the upcoming exercise and opening
            // MainActivity3 at once.
            if (sharedPref.getBoolean("voz", true)) {
                String nombre = ejercicioName;
                ttsManager.initQueue(nombre);
            }
                // Abrir la actividad del ejercicio actual
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
        });
    }



    @Override
    protected void onStart() {
        // The GIF restarts each time the screen becomes visible, and onStop halts it while the
        // screen is hidden.
        super.onStart();
        //INICIA LA ANIMACION GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //DETIENE LA ANIMACION GIF
        gifImageView.stopAnimation();
    }

    // CUADRO DE DIALOGO  AL PRESIONAR BACK
    @Override
    public void onBackPressed() {
        // Does not call the superclass, so back never closes the screen directly; it shows the
        // quit dialog and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOGO AL PRESIONAR BOTON ATRAS
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog inside the constructor, so callers only create the
         * object and never keep it; the transparent window background lets the layout's own shape
         * show.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before finishing, so a pending onFinish cannot
                    // open MainActivity3, then opens Clase6Nivel2Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds one request marked with DEVICE_ID and loads it into the bottom banner; both
        // listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded callback
            }

            @Override
            public void onAdClosed() {
                // Ad closed callback
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity lifecycle: resumed here, paused in onPause
        // and destroyed in onDestroy.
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
        // Canceling here stops a countdown that is still running from firing onFinish and opening
        // MainActivity3 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
