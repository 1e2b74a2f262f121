/*
 * Runs a fixed 50-second countdown before the next exercise of a workout, showing that exercise's
 * title, GIF, a numeric counter and a draining progress bar, then whistles, speaks the name and
 * jumps to the next exercise screen. Interrupting controls never stop the timer directly: they set
 * the shared flags isPaused or isCanceled, and the running CountDownTimer cancels itself on its
 * next tick. The continue button clears the flags and starts a new timer from timeRemaining. Other
 * controls open exercise details, class info, sharing, a close-routine dialog, and the previous or
 * next exercise, and a banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Preferences are read under the keys "pito" (whistle) and "voz" (spoken text), and both
     * default to true when unset.
     */
    private SharedPreferences sharedPref; // donde se almacena el tiempo seleccionado
    /**
     * Seconds of rest. This value gives the timer length in milliseconds and is also the divisor
     * that scales the progress bar.
     */
    private int duration; // tiempo seleccionado

    // progress bar
    private ProgressBar progressBar;
    // text view
    private TextView textView;

    private GifImageView gifImageView;

    // helper TTS class
    private TTSManager ttsManager = null;

    /**
     * Set by any control that halts the countdown, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Ticks and onFinish check it alongside isPaused so that no
     * navigation happens afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by an active tick. A resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;

    // Nombre del ejercicio al que retrocede
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait vertical mode
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is spoken by the back button, while the current name is
        // spoken on finish and by the forward button.
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z80);
        ejercicioDesc = getResources().getString(R.string.Desc_z80);
        ejercicioGif = "z80.gif";
        // Forwarded unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "ua4CCDebjy0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets. A read failure leaves the view empty without
        // affecting the countdown.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){
        }
        
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in colorRojo, marking this exercise's
        // slot.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_24);

        // These final locals capture the values as they are now for the click listener below.
        final String videoName = ejercicioName;
        final String videoDesc = ejercicioDesc;
        final String videoGif = ejercicioGif;
        final String videoVideo = ejercicioVideo;
        
        LinearLayout infoDetail = findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and raising isPaused before opening details halts the countdown
                // on its next tick. It stays halted after returning until the continue button is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                // GO TO DETAIL ACTIVITY
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", videoName);
                intent.putExtra("desc", videoDesc);
                intent.putExtra("gif", videoGif);
                intent.putExtra("video", videoVideo);
                startActivity(intent);
            }
        });

        // anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // RECUPERO LAS PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // RECUPERO EL TIEMPO DE DESCANSO
        String durationStr = "50";
        // The rest time is fixed at 50 seconds here, and sharedPref is not consulted for it.
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // PONGO EL TIEMPO PARA EJECUTAR
        long timer = duration * 1000;

        // INFO DE LA CLASE
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // MUESTRO DIALOGO DE INFO
                DialogInfoClases24NoEquip dialogInfo = new DialogInfoClases24NoEquip(Pause_10.this);
            }
        });

        // CONTADOR PAUSA INICIO
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer is not stopped directly by the pause buttons. They only raise isPaused
                // or isCanceled, and the next tick (at most 100 ms later) cancels it. Until then
                // the last shown value and timeRemaining stay frozen for a later resume.
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 49999 ms displays as "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 500, so 50000 ms gives 100, 25000 ms gives 50
                    // and 400 ms gives 0.
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }
            // TERMINA PREPARACION SIGUIENTE EJERCICIO
            public void onFinish() {
                // A finish can still arrive after a flag was raised, and returning here keeps it
                // from whistling or navigating.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)) {
                    // pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    // say text
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }

                progressBar.setProgress(0);

                // GO TO MAIN ACTIVITY
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so screens
                // do not pile up as the workout advances.
                finishAffinity(); // finish all activities
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the flag is set. Since the flag is only read at the next
                // tick, the order does not matter.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE LINK
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only applies after a pause, so a click while the countdown runs does
                // nothing.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    // say text
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }

                gifImageView.startAnimation();

                // The flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly because it may not have ticked since
                    // the pause and could otherwise still fire onFinish later.
                    countDownTimer.cancel();
                }
                // CONTADOR PAUSA INICIO
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    // TERMINA PREPARACION SIGUIENTE EJERCICIO
                    public void onFinish() {
                        // This is the same early return as in the first timer's finish, for a
                        // resumed timer that was interrupted again.
                        if (isPaused || isCanceled) return;
                        // say text
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String say = ejercicioName;
                            ttsManager.initQueue(say);
                        }

                        progressBar.setProgress(0);

                        // GO TO MAIN ACTIVITY
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // finish all activities
                    }
                }.start();
            }
        });

        // BOTON PAUSAR
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only isPaused is set here, unlike the back and forward buttons, so that continue
                // can resume the countdown.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // say text
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
            }
        });

        // BOTON RETROCESO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set because this screen is being left for good.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // say text
                    String say = ejercicio0Name;
                    ttsManager.initQueue(say);
                }

                // GO TO MAIN ACTIVITY
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends normally.
                finish();
            }
        });

        // BOTON AVANZAR
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // say text
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }

                // GO TO MAIN ACTIVITY
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // The forward button goes to the same screen the countdown would reach, without
                // waiting for the countdown and without the whistle.
                finish();
            }
        });

        // ANUNCIOS

        // CREATE an object of interstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                //load the next interstitial
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    } // FIN ON CREATE
    @Override
    protected void onStart() {
        // The GIF restarts on each return to the foreground, but isPaused is left unchanged, so
        // the countdown stays stopped until continue is pressed.
        super.onStart();
        // reanuda la animación al volver a primer plano
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    } // FIN ONSTOP

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It asks through the close-routine dialog and pauses the
        // countdown in the meantime.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * As a non-static inner class, this dialog reaches the activity's isCanceled,
         * mInterstitialAd and startActivity. Building it shows it immediately.
         */
        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // BOTON CERRAR
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not resume anything: the countdown stays paused
                    // until the continue button.
                    dialog.dismiss(); // dialog close
                }
            });

            // BOTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting starts the class screen and shows the interstitial. isCanceled then
                    // keeps any pending tick or finish from navigating before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                    mInterstitialAd.show();

                    isCanceled = true; // detiene el contador
                    dialog.dismiss();
                    finish();
                }
            });

            // BOTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeping the routine only closes the dialog, and the countdown still needs
                    // the continue button.
                    dialog.dismiss(); // dialog close
                }
            });
            dialog.show();
        }
    }

    // ANUNCIOS
    private void requestNewInterstitial(){
        // Each request marks DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd starts, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // CALLED WHEN AD LOADED
            }

            @Override
            public void onAdClosed() {
                // CALLED WHEN AD CLOSED
            }
        });
    }

    // BANNER PAUSE
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle callback arriving when the banner view was not found.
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
        // Cancelling here stops ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
