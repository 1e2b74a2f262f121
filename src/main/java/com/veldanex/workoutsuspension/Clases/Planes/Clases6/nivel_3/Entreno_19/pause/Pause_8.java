/*
 * Runs the 40-second rest screen shown before the next exercise of this routine. It shows that
 * exercise's name, animated GIF and picture, and counts down with a progress bar and a seconds
 * label. The countdown, the pause and continue buttons, the info screens and the exit dialog all
 * share the isPaused and isCanceled flags. A path that stops the rest sets a flag, so the timer
 * cancels itself on its next tick and its finish step does nothing. If the countdown ends
 * undisturbed, it can whistle and speak the exercise name, then opens MainActivity8; the previous
 * and next buttons leave early for MainActivity7 or MainActivity8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    // PROGRESSBAR
    private int duration; // Valor in Sekunden
    /**
     * Label for the remaining whole seconds, written on every unpaused tick.
     */
    private TextView textView;
    private ProgressBar progressBar;

    // INFO
    private GifImageView gifImageView;

    /**
     * Read for the "pito" (whistle) and "voz" (voice) switches, both of which count as on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken only when going back; ejercicioName is the title and is spoken
     * whenever the next exercise opens.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // TTS
    private TTSManager ttsManager = null;

    // CONTINUAR
    private boolean isPaused = false;
    /**
     * Replaced by a fresh timer on each continue, so onDestroy always cancels whichever countdown
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the leave paths (previous, next, exit); continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused; continue restarts
     * the countdown from this value, and it stays 0 until that first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FORZAR RETRATO
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // SETCONTENTVIEW
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOGO INFORMACIÓN GENERAL
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the rest: the timer sees isPaused on its next
                // tick and cancels, and only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for what its constructor does; no reference to
                // it is kept.
                DialogInfoClases6Nivel3Entreno19 dialogInfoClases6Nivel3Entreno19 = new DialogInfoClases6Nivel3Entreno19(Pause_8.this);
            }
        });

        // NOMBRES Y DESCRIPCIONES
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name read below into the GIF view, and also passed as the "gif" extra to the
        // detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        // RELLENAR TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // RELLENAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException from a missing or unreadable asset is swallowed, leaving the GIF view
        // empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // SET ANDGO
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // COLOR DEL ICONO DEL EJERCICIO
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer8);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in the red colour.
        imageEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // RELLENAR PICTURE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // NOMBRES Y DESCRIPCIONES
        final String titulo_detail = ejercicioName;
        final String desc_detail = ejercicioDesc;
        final String gif_detail = ejercicioGif;
        final String video_detail = ejercicioVideo;
        // DETAIL INFO
        LinearLayout layoutD = (LinearLayout) findViewById(R.id.info);
        layoutD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the info button, opening the detail screen pauses the countdown until
                // Continue is pressed on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_detail);
                intent.putExtra("desc", desc_detail);
                intent.putExtra("gif", gif_detail);
                intent.putExtra("video", video_detail);
                startActivity(intent);
            }
        });

        // BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is found, because setUpBottomBanner uses that field
        // directly.
        setUpBottomBanner();

        // PAUSE TEXTO ESPERA
        TextView pausaText = (TextView) findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        // ACCEDER A LAS PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // PROGRESSBAR
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors its fill direction, so it drains the other way
        // as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // PERSONALIZAR TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // COMENZAR PROGRESSBAR
        int milisegundos_pausa = duration * 1000;
        // The 100 passed here is the tick interval, so the label and bar refresh about ten times a
        // second.
        countDownTimer = new CountDownTimer(milisegundos_pausa, 100) {

            public void onTick(long millisUntilFinished) {
                // Si está PAUSADO O CANCELADO
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how every pause takes effect;
                    // timeRemaining is left at the value from the previous tick.
                    cancel();
                } else {
                    // ACTUALIZAR TEXTVIEW CON VALOR PROGRESSBAR
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the share of the rest left out of 100: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0. The label
                    // truncates too, so 39999 ms shows 39.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    // NECESARIO PARA CONTINUAR
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Extra guard so a countdown flagged as paused or left never whistles, speaks or
                // navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS DE ABAJO
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // The announcement names the exercise about to start.
                    ttsManager.initQueue(text);
                }
                // vaciar la barra circular
                progressBar.setProgress(0);
                // The next exercise opens with no transition animation, so the rest screen hands
                // over without a visible change.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task, not just this pause screen.
                // Back from MainActivity8 therefore does not return into the routine stack.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }

        });

        // BOTÓN CONTINUAR
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping Continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                // ANUNCIAR CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // CONTINUAR GIF Y VAR
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before any new timer starts, because the new timer's ticks overwrite
                // timeRemaining.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer cancels itself only on a tick that sees a flag. If Continue
                    // comes before that tick, the old timer would keep running beside the new one,
                    // so it is stopped here first.
                    countDownTimer.cancel();
                }
                // CONTINUAR COUNTDOWN
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Si está PAUSADO O CANCELADO
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // ACTUALIZAR TEXTVIEW CON VALOR PROGRESSBAR
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            // NECESARIO PARA CONTINUAR
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same finish sequence as the first countdown; both copies must change
                        // together to keep a resumed rest and an untouched rest the same.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS DE ABAJO
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        // BOTÓN PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick sees isPaused, which is at most one
                // interval later.
                gifImageView.stopAnimation();
                isPaused = true;
                // ANUNCIAR PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice switch is on; the pause itself happens whether or
                    // not it is.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTÓN ANTERIOR
        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // cannot also open MainActivity8 after this screen has left.
                isPaused = true;
                isCanceled = true;
                // TTS DE ABAJO
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Only this screen is finished here, unlike the timer's finishAffinity, so the
                // activities below it stay in the task.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTÓN SIGUIENTE
        ImageView buttonSkip = (ImageView) findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the countdown before the next exercise is opened by hand.
                // Otherwise the timer's own finish would open MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;
                // TTS DE ABAJO
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown but opens the same screen that the timer would
                // have opened.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor. The X and Continuar buttons only dismiss
         * it and leave isPaused true, so the countdown stays stopped until the screen's own
         * Continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // let's us open a custom dialog by setting the layout
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key close the dialog as well, with the same effect as
            // X.
            dialog.setCancelable(true);
            // Indicar fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setting the layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // CERRAR X
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so it stops on its next tick instead of
                    // finishing and opening MainActivity8 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase6Nivel3Entreno19 from the application context after this screen
                    // has been finished.
                    Intent inicio = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(inicio);
                }
            });
            // CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a closed or loaded ad does not change the screen.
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
        // RFESH BANNERS
        if (mBottomBanner != null) {
            // Keeps the banner in step with the activity lifecycle, resuming its refresh when the
            // screen comes back.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // PAUSE BANNERS
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown so it cannot tick or navigate after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // DESTROY BANNERS
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
