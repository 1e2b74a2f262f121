/*
 * Runs a 40-second rest countdown before the exercise screen MainActivity14, showing the upcoming
 * exercise's title and looping gif. onCreate loads the gif from assets, sets up speech and the ad
 * banner, and starts a CountDownTimer whose ticks update the seconds text, the progress bar and
 * timeRemaining. When the countdown ends it whistles and speaks the exercise name if those
 * preferences are on, then moves on. The click handlers share isPaused, isCanceled and
 * timeRemaining with the timers: a set flag makes the running timer cancel itself on its next
 * tick, and the continue button starts a new timer from timeRemaining. The left and right arrows
 * jump to MainActivity13 or MainActivity14, and leaving goes through a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    /**
     * Test device id passed to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the timer length (times 1000) and is also the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that covers or leaves this screen. A timer that sees it on a tick
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away, so a pending onFinish returns instead of opening
     * MainActivity14. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is only spoken by the left arrow. The other four describe the exercise shown
     * here and are also passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Last millisUntilFinished seen by a live tick. It stays 0 until the first tick and is the
     * length given to the timer the continue button creates.
     */
    private long timeRemaining = 0 ;
    /**
     * Holds whichever timer is current, so the continue button and onDestroy can cancel it before
     * it is replaced or the screen goes away.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //OBTENER NOMBRE EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z46);
        ejercicioName = getResources().getString(R.string.z47);
        ejercicioDesc = getResources().getString(R.string.Desc_z47);
        // Asset file name, read below from the app's assets and also handed to the detail screen.
        ejercicioGif = "z47.gif";
        ejercicioVideo = "D7rwphgy1kY";

        //TITULO
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes the gif as a byte array, so the asset stream is read fully before the
        // animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //ICONO EJERCICIOS
        ImageView image = findViewById(R.id.ejer14);
        image.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon with colorRojo. SRC_IN keeps the icon's shape and replaces its
        // colours.
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iconoPreparate = findViewById(R.id.image);
        iconoPreparate.setImageResource(R.drawable.clases_01);

        //IR A MOSTRAR DETALLE EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View cView) {

                // Opening the detail screen pauses the rest. Coming back restarts only the gif in
                // onStart, and the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                // Extras carry the title, description, gif asset name and video id under these
                // keys.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //TEXTO PAUSA
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // OBTENER PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds. sharedPref is read only for the whistle and voice switches, not for
        // the length.
        duration = Integer.parseInt("40");

        //TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn turned around as it shrinks with the remaining
        // time.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Speech is set up here, before any handler or timer can queue text through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long cast is applied before the multiplication; 40 seconds gives 40000 ms.
        long milliseconds = (long) duration * 1000;

        //IMAGEN PARA ABRIR DIALOGO INFO CLASES MUSCULO4
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //ABRIR EL DIALOGO PERSONALIZADO
                new DialogInfoClasesM4NoEquip(Pause_14.this);

            }
        });

        // Built with a 100 ms tick interval so the seconds and bar follow closely. The continue
        // handler rebuilds the same body for resumes.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer directly. The next tick sees the flag
                // and cancels, leaving timeRemaining at its last value for a resume.
                if (!isPaused && !isCanceled) {
                    // Integer division floors: 39950 ms shows 39, and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales to 0..100 for a 40 s rest: 40000/(40*10) = 100 at the start, and
                    // 20000/400 = 50 halfway.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished ;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or after leaving must not whistle,
                // speak or open the next screen.
                if (isPaused || isCanceled) return;
                //PITO
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    // Announces the exercise about to start, the one MainActivity14 shows.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish used by the arrows, finishAffinity also closes the activities
                // below this one in the task, so back from MainActivity14 does not come here.
                finishAffinity();


            }
        };
        countDownTimer.start();

        //IMAGEN PARA ABRIR DIALOGO CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified form creates the inner dialog class bound to this activity;
                // constructing it shows it.
                Pause_14.this.new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //BOTON COMPARTIR CIRCULO DEL TIEMPO
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest like the other overlays. The chooser lets the user pick
                // the target app for the plain-text link.
                isPaused = true;
                //Descripción del objeto a compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                //Lanzar el intent que debe mostrar la ventanita de las distintas redes sociales
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //BOTON CONTINUAR / seguir el temporizador donde se quedo
        buttonClose = findViewById(R.id.continuar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    // Speaks the resume prompt before the timer restarts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value. For example, paused at 23400 ms, the new
                // timer runs 23.4 s and first shows 23.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps a single timer alive even if continue
                    // is pressed while one still runs. Two live timers could each reach onFinish
                    // and open MainActivity14.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the bar keeps its 0..100 scale over the
                            // full 40 s and continues from where it stopped instead of refilling.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished ;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //VOZ
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        //BOTON PAUSAR
        buttonClose = findViewById(R.id.pausa);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here. Its next onTick does, once it sees
                // isPaused.
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON ID
        // Ejercicio anterior (id) es un número menor.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish returns,
                // leaving MainActivity13 as the only screen started.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // The previous exercise is the lower-numbered workout screen, and the next one is
                // MainActivity14.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //BOTON ID
        // Ejercicio siguiente (id) es un número mayor.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the exercise right away.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the foreground, but not the timer, which stays
        // governed by isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops gif drawing while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //ABRIR EL DIALOGO PERSONALIZADO
        Pause_14.this.new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //CLASE DIALOGO SALIR
    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless dialog over a transparent window so only the layout's own
         * shape is visible. The constructor does all the work and no instance is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons, and all
            // of these leave isPaused true until the continue button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button mYesBtn = dialog.findViewById(R.id.buttonSalir);
            final Button mNoBtn = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //COMPRUEBA QUE HA PULSADO SI (SALIR)
            mYesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the rest as canceled before finishing, so a pending timer cannot open
                    // MainActivity14 after the user has gone to Clase1ActivityMusculo1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            mNoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing keeps the rest paused; the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads one banner ad with the test device registered. The listener overrides are empty, so
     * load and close events cause nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener()  {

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

        if (mBottomBanner != null) {
            // The banner follows the activity's lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy.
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
        // Cancels the current timer so it cannot tick or finish against a destroyed activity and
        // start the next screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
