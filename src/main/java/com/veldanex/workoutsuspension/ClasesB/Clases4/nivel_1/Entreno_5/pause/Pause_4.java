/*
 * Runs a 60-second rest countdown before the next exercise of a training sequence, showing that
 * exercise's name, a looping GIF and a banner ad, then opens the next exercise screen. One
 * CountDownTimer drives the screen. The pause, close, back, info and share controls only set the
 * isPaused or isCanceled flags and stop the GIF, and the running timer cancels itself on its next
 * tick. Continue builds a fresh timer from timeRemaining, the last value a tick stored. An
 * unflagged finish plays a whistle and speaks the name per the "pito" and "voz" preferences, then
 * opens MainActivity4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * True while the countdown is held. Ticks and both onFinish methods check it, and only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer. Continue replaces it with a new instance, so onDestroy cancels
     * whichever one is current at that moment.
     */
    private CountDownTimer cTimer;
    /**
     * Set when leaving through left, right or the exit button of the close dialog, so a queued
     * tick or finish cannot navigate a second time. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent running tick, used as the start value of the timer that
     * continue builds. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is also the base of the progress divisor in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps a rotation from recreating the activity, which would restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the countdown before the info dialog opens. It stays held after the dialog
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(Pause_4.this);
            }
        });

        // Obtiene valores del entrenamiento
        ejercicio0Name = getResources().getString(R.string.trx_02);
        // The title and the name spoken on finish or right both come from trx_01. The trx_02 name
        // above is spoken only by the left button.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // The GIF value is an asset file name opened below. The video id is only handed on to the
        // detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Establece el título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        AssetManager am = getAssets();
        // Encuentra la imagen
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //load GIF file from assets folder into byte[]
        try {
            // Reads the whole asset into memory because the GIF view takes a byte array. If the
            // asset cannot be opened or read, the view gets no animation and setup goes on.
            InputStream inputStream = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imagen4 = findViewById(R.id.ejer4);
        imagen4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        imagen4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Effectively final local copies let the anonymous listener capture the values set just
        // above.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Holds the countdown, then passes the exercise data under the keys titulo, desc,
                // gif and video.
                Intent detailIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc2);
                detailIntent.putExtra("gif", gif2);
                detailIntent.putExtra("video", video2);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, since setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Obtiene las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds makes temps 60000 ms. Counted in 100 ms steps, that is about 600 ticks.
        String sec = "60";

        // Counter. Converts seconds to milliseconds.
        duration = Integer.parseInt(sec);
        progressBar = findViewById(R.id.progressBar);
        // A half turn makes the bar's fill run from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        int temps = 1000 * duration;

        // Counter
        cTimer = new CountDownTimer(temps, 100) {

            // Función para actualizar el contador
            @Override
            public void onTick(long millisUntilFinished) {

                // Pause, cancel and navigation only set flags, and the next tick sees them and the
                // timer cancels itself. Up to one 100 ms tick can still run after a flag is set.
                if (!isPaused && !isCanceled) {
                    //cada segundo el textView muestra un nuevo valor
                    textView.setText(String.valueOf(millisUntilFinished /
                            1000));
                    // Integer division gives a percentage of the full rest. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    progressBar.setProgress((int)
                            (millisUntilFinished / (duration * 10)));
                    // Storing each tick lets continue resume from the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Función al finalizar el contador
            @Override
            public void onFinish() {
                // Covers the end arriving before a tick has seen a flag. Without it, a held or
                // abandoned screen would still jump to the next exercise.
                if (isPaused || isCanceled) return;
                // Comprueba las preferencias de entrenamiento
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Nombre del ejercicio en idioma actual
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Ir al siguiente ejercicio
                Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity4 does not lead here.
                finishAffinity();
            }
        };

        cTimer.start();

        // Cerrar el entrenamiento
        ImageView closeSes = findViewById(R.id.buttonClose);
        closeSes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Muestra un cuadro de dialodo al presionar el boton cerrar
                new DialogCerrarRutina(Pause_4.this);
                // The dialog opens first and the pause follows. The timer stops on its next tick,
                // not at once.
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView shareSes = findViewById(R.id.buttonShare);
        shareSes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Holds the countdown and GIF while the share chooser covers the screen.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // Anuncia que se continúa
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long temps2 = timeRemaining;

                if (cTimer != null) {
                    // Stops the previous timer in case it has not yet seen the pause flag, so two
                    // timers never count together.
                    cTimer.cancel();
                }
                // Counter
                cTimer = new CountDownTimer(temps2, 100) {

                    // Función para actualizar el contador
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same tick logic as the first timer, so pause and navigation stop this
                        // one the same way.
                        if (!isPaused && !isCanceled) {
                            //cada segundo el textView muestra un nuevo valor
                            textView.setText(String.valueOf(millisUntilFinished /
                                    1000));
                            progressBar.setProgress((int)
                                    (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Función al finalizar el contador
                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a held or abandoned screen must not
                        // advance.
                        if (isPaused || isCanceled) return;

                        // Nombre del ejercicio en idioma actual
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Ir al siguiente ejercicio
                        Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Closes this screen and the same-affinity activities below it, as the
                        // first timer does.
                        finishAffinity();
                    }
                };
                cTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Holds the count. The announcement below is skipped when voice is off, but the
                // pause still applies.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Anuncia la pausa
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Ir al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isPaused makes the next tick cancel the timer, and isCanceled keeps a late
                // onFinish from opening the next screen as well.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Nombre del ejercicio en idioma actual
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Ir al ejercicio anterior
                Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ir al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest at once. Setting both flags stops this screen's timer before it
                // can also open MainActivity4.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Nombre del ejercicio en idioma actual
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Ir al siguiente ejercicio
                Intent intent = new Intent(Pause_4.this, com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on return from the detail or share screens, even though the countdown
        // stays held until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // Previene el boton atras
    @Override
    public void onBackPressed() {
        // Muestra un cuadro de dialogo al presionar el boton cerrar
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID as a test device before loading. The listener's
        // callbacks take no action.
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
        // The null check keeps these lifecycle calls from failing if the banner was never found.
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
        // Cancelling here stops any further tick from touching this activity's views after it is
        // destroyed.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself. Callers create an instance only for
         * this effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            //setup the Dialog
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the Cerrar icon does, leaving the
            // count held.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a queued tick or finish cannot also
                    // open the next exercise. The workout's Clase4Nivel1Entreno5 screen then
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent detailIntent = new Intent(getApplicationContext(),
                            Clase4Nivel1Entreno5.class);
                    startActivity(detailIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only dismisses. The count resumes only when the continue icon on
                    // the screen is pressed.
                    dialog.dismiss();
                }
            });
            // Nothing is shown until this call, after all listeners are attached.
            dialog.show();
        }
    }
}
