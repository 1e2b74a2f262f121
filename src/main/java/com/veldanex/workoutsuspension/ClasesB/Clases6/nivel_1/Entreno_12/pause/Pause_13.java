/*
 * Runs a fixed 65-second countdown screen that shows an exercise GIF, its title and a detail card,
 * then moves on to MainActivity13 when the time runs out. Two shared flags drive it: isPaused
 * stops the timer ticks and blocks the finish, and isCanceled marks that the screen is being left.
 * timeRemaining keeps the last ticked value, so the continue button can build a new timer from it.
 * Pausing, info, share, close and back all stop the GIF and set isPaused. The arrows and the exit
 * dialog leave the screen directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Shows the countdown as a wheel. It is rotated in onCreate, and each tick sets its progress
     * from the time left.
     */
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Read by every tick and by onFinish; set by each handler that interrupts the countdown. Only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a timer still running
     * does not also launch MainActivity13.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it seeds the resumed timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is spoken when going back to MainActivity12. ejercicioName is shown as the
     * title and spoken when moving forward to MainActivity13.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //infoClase
        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before creating the info dialog, so the countdown halts
        // on its next tick while the dialog is up.
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno12 dialogclase = new DialogInfoClases6Nivel1Entreno12(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_10);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        final TextView tituloCard = findViewById(R.id.titulo);
        tituloCard.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Carga el Gif
        try {
            // Reads the whole asset into memory for the GIF view. On an IOException the view stays
            // empty and the countdown still runs.
            byte[] Gif = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(Gif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //TITULO DISPLAY Y COLOR DEL NAVIGATOR-BAR
        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the card's click listener can capture them.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Card
        LinearLayout information = findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the title, description, GIF
        // asset name and video id as extras.
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentcard = new Intent(Pause_13.this, DetailActivityClases.class);
                intentcard.putExtra("titulo", titulo);
                intentcard.putExtra("desc", descripcion);
                intentcard.putExtra("gif", gif);
                intentcard.putExtra("video", video);
                startActivity(intentcard);
            }
        });

        //IMPLEMENTANDO ADS//////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        TextView pausaText = findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        //SET DESCANSO /PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 65 seconds. The preferences object is read only for the
        // "pito" and "voz" switches.
        duration = Integer.parseInt("65") ;


        //PROGRESS WHEEL
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half turn flips the wheel, so it empties from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // TTS is initialised here, before any handler or timer callback can queue speech.
        ttsManager.init(this);

        // Computed in int as 65 * 1000 = 65000 ms, then widened to long.
        long duracion = duration*1000;
        //REPETICIONES DEL TIMER
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {
                // While paused or canceled, the tick cancels this timer instead of updating.
                // timeRemaining then keeps the last running value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 64950 ms shows as 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 650, so 65000 ms gives 100, 32500 gives 50 and
                    // anything under 650 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that lands just before the end must not trigger the sound,
                // speech or navigation.
                if (isPaused || isCanceled) return;
                // Both switches default to true when the key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNueva = ejercicioName;
                    ttsManager.initQueue(ejercicioNueva);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // Unlike the arrows, which call finish(), the finish closes this activity together
                // with those below it in the task that share its affinity.
                finishAffinity();
            }
        }.start();
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing here leaves the timer
                // stopped after the dialog is dismissed until continue is pressed.
                DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers the app's store link as plain text through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while paused, so pressing it during a running countdown cannot start
                // a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the saved remainder, and continue cancels the
                // previous one first. duration is still used below, so progress stays scaled to
                // the full rest and not to the remainder.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNueva = ejercicioName;
                            ttsManager.initQueue(ejercicioNueva);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(siguiente);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is spoken only when voice is enabled. The timer itself stops on its
                // next tick, when it sees the flag.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and blocks its finish, so leaving
                // backward cannot also trigger the forward jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNueva = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNueva);
                }
                Intent siguiente = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward arrow skips the rest of the countdown. The same flags keep the timer
                // from launching MainActivity13 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNueva = ejercicioName;
                    ttsManager.initQueue(ejercicioNueva);
                }
                Intent siguiente = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible again, for example when
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back asks for confirmation instead of leaving,
        // and pauses the countdown meanwhile.
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction. Callers only need
     * to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like the close buttons. The
            // countdown stays paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar;
            Button botonSalir,botonContinuar;

            botonCerrar = dialog.findViewById(R.id.buttonCerrar);
            botonSalir = dialog.findViewById(R.id.buttonSalir);
            botonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar dialogo personalizado
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Sale de la rutina y vuelve a la pantalla del entreno
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as canceled before leaving, so a pending finish cannot
                    // start MainActivity13 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            //Cerrar dialogo personalizado (boton opcional)
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner. Both
        // listener callbacks are empty.
        AdRequest adbanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adbanner);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){   }
            @Override
            public void onAdClosed(){   }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The null check covers a call before the
        // banner has been assigned.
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
        // Stops the timer when the activity is destroyed, so no tick or finish runs against a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
