/*
 * Runs a 65-second rest countdown between exercises: it shows the exercise title, an animated GIF
 * from assets and a class image, then counts down with a number and a progress bar before moving
 * on to the next workout screen. When the countdown ends it can play a whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity3 and
 * closes the task's stack. The timer callbacks and the button handlers share the isPaused,
 * isCanceled and timeRemaining fields. A running timer cancels itself on its next tick once either
 * flag is set, and the continue button resumes by building a fresh timer from timeRemaining. The
 * previous and next buttons and the exit dialog all set the flags before leaving, so the timer's
 * finish step cannot navigate a second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets the timer length and also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from a device with this ID are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; the running timer reads it on each
     * tick and cancels itself while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (previous, next or the exit dialog); besides stopping
     * ticks it makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick; the continue button uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the screen, and nothing in the dialog call
                // resumes it, so the user must press continue to restart the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01); ///////////////labels
        ejercicioName = getResources().getString(R.string.trx_01); ///////////////RUTINA SCREEN
        ejercicioDesc = getResources().getString(R.string.trx_01); ///////////////EJERCICIO DESCRIPCION
        ejercicioGif = "trx_01.gif"; ///////////////////////////////////gif en assets
        ejercicioVideo = "S8EtXsz4uhk"; //////////////////////////////////////VIDEO EN YOUTUBE

        /// TEXTE ESPECIO.
        TextView TituloEjercicio = (TextView) findViewById(R.id.titulo);
        TituloEjercicio.setText(ejercicioName);
        /// TEXTE ESPECIO.
        ///GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = null;
            byte[] bytes;
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        ///GIF

        ImageView Ejer3 = (ImageView) findViewById(R.id.ejer3);
        Ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the drawable's shape and fills it with the red color, which marks the
        // exercise icon.
        Ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // FOTO
        ImageView imageClase8;
        imageClase8 = (ImageView) findViewById(R.id.image);
        imageClase8.setImageResource(R.drawable.clases_b_07);

        ///Información ejer
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout Información = (LinearLayout) findViewById(R.id.info);
        Información.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry the exercise title, description, GIF asset name and video
                // ID to the detail screen under these exact keys.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ///Información ejer

        //////BOTON ADV

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ////////BOTON ADV

        /// VARIABLES
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed string parsed to an int, so every instance of this screen counts
        // down 65 seconds.
        String durationStr = "65";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it mirrored, so it empties from the other side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before the timer starts, because both onFinish and the
        // buttons queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        /// CONTADOR

        long millisInFuture = (long) (duration * 1000);
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are checked on every tick, and the timer cancels
                // itself on the first tick after either flag is set.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (650) turns milliseconds into a share of the whole,
                    // for example 65000/650 = 100 at the start and 32500/650 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            public void onFinish() {
                // A timer that ends after the user paused or left must not whistle, speak or open
                // the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from MainActivity3 does not return into the
                // finished sequence.
                finishAffinity();

            }
        }.start();

        ///BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The close button and the system back key behave the same way: they show the exit
                // dialog and pause the countdown.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///FONDO CERRAR

        ///BOTON    COMPARTIR.//////////////////////////////
        ImageView compartir;
        compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //////////////////////////BOTON COMPARTIR.

        /////BOTON PLAY CONTINUAR.

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so a running countdown is never
                // restarted from an older timeRemaining.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the saved remainder; for example, pausing at 40300 ms
                // gives a 40300 ms timer that shows 40 and sets progress 62, because 40300/650
                // truncates to 62.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Any earlier timer is cancelled so that only one timer at a time can update the
                // views or reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else cancel();

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_3.this.ejercicioName;

                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }

        });
        ///BOTON PLAY CONTINUAR.

        ///// BOTON PAUSA ////////////////////////////////////////
        ImageView BotonPausa = (ImageView) findViewById(R.id.pausa);
        BotonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself on its next tick, and the
                // animation stops right away.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpausa);
                }
            }
        });
        ///// BOTON PAUSA ////////////////////////////////////////

        ///// ANTERIOR ////////////////////////////////////////
        ImageView BotonAtras = (ImageView) findViewById(R.id.left);
        BotonAtras.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Both flags are set before leaving, so the current timer stops on its next tick
                // and its onFinish cannot also start MainActivity3; finish here closes only this
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_3.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ///// ANTERIOR ////////////////////////////////////////

        ///// SIGUIENTE ////////////////////////////////////////
        ImageView BotonNext = (ImageView) findViewById(R.id.right);
        BotonNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same flag handling as the previous button, but it goes forward to MainActivity3
                // without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ///// SIGUIENTE ////////////////////////////////////////

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, for example after
        // returning from the detail screen, even while isPaused is still true.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The default back behaviour is replaced: the screen is not closed; the exit dialog opens and
     * the countdown pauses.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog in its constructor. Creating an instance is enough, and the
     * inner class can reach isCanceled and the activity's finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cuadrocerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button button = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button button1 = (Button) dialog.findViewById(R.id.buttonContinuar);

            cuadrocerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled is set before finishing, so a pending tick or finish of the timer
                    // cannot open MainActivity3 after the user chose to exit to the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue and the corner close button only dismiss the dialog; the countdown
                    // stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    //// ADS METHOD
    private void setUpBottomBanner() {
        // The request is built once, and loading starts right away during onCreate; the listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener((new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        }));
    }



    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep the lifecycle calls from failing if onCreate ended before the
        // banner was looked up.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
