/*
 * Runs one 45-second rest screen in a workout sequence. It shows the upcoming exercise's GIF and
 * name, counts down with a text timer and progress bar, then opens MainActivity15. The flags
 * isPaused and isCanceled are shared by every button and both timer callbacks. Pause and cancel
 * only set these flags, and the running CountDownTimer stops itself on its next tick. Continue
 * starts a fresh timer from timeRemaining, the last ticked value. Side arrows jump to the previous
 * or next exercise screen, and close or back opens a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Each tick checks it and cancels the timer; only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or exiting the routine) so a timer still running neither
     * updates views nor navigates in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, updated every 100 ms. Continue uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * Sent as a test-device id with every banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(Pause_15.this);
            }
        });

        // Spoken when the user goes back to MainActivity14, while ejercicioName is spoken when
        // moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Establecemos los valores donde van cada elemento
        final TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory for the view. If it throws IOException,
            // setBytes and startAnimation are skipped and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Establecemos icono en pausa
        ImageView a = findViewById(R.id.ejer15);
        a.setImageResource(R.drawable.ic_ejercicios);
        a.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Añadir imagen de la clase
        ImageView b = findViewById(R.id.image);
        b.setImageResource(+R.drawable.clases_06);

        // Final local copies that the info listener captures and passes as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent toMain = new Intent(Pause_15.this, DetailActivityClases.class);
                toMain.putExtra("titulo", titu);
                toMain.putExtra("desc", des);
                toMain.putExtra("gif", g);
                toMain.putExtra("video", v);
                startActivity(toMain);
            }
        });

        // The banner is looked up before setUpBottomBanner, which calls loadAd on it, so this
        // order must be kept.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Comenzaremos y terminaremos la actividad con una duración de 45 segundos por defecto
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees turns it upside down, so it drains from the opposite
        // side as the progress value falls.
        progressBar.setRotation(180);

        // Temporizador de cuenta atrás
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 45000 ms. Cancelling only happens inside onTick, so a pause
        // takes effect at the next tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division rounds down, so 44999 ms left shows "44".
                    textView.setText("" + millisUntilFinished / 1000);

                    // Converts remaining ms to a value that falls from 100: 45000 / (45 * 10) =
                    // 100, 22500 / 450 = 50, and 0 at the end.
                    int p = (int) (millisUntilFinished / ( duration * 10) );
                    progressBar.setProgress(p);

                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {
                // A timer that reaches its end after a pause or cancel must not whistle, speak or
                // open the next screen.
                if (isPaused || isCanceled) return;

                // Both preference keys read true when they have never been stored, so the whistle
                // and voice are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeech = ejercicioName;
                    ttsManager.initQueue(toSpeech);
                }

                progressBar.setProgress(0);

                // Al terminar la cuenta atrás pasamos al siguiente ejercicio
                Intent toNext = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(toNext);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones beneath it in the task, so back from the next
                // exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also sets isPaused, so dismissing the dialog leaves the countdown stopped until
                // continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and countdown while the share chooser is shown.
                gifImageView.stopAnimation();
                isPaused = true;

                ////////////// Compartir Aplicación ///////////////////////////////
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Cuenta atrás para que después de pausar el temporizador empiece donde lo dejó
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer beside the
                // running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any old timer before replacing it. The old one may already have
                // cancelled itself after seeing isPaused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Comenzaremos y terminaremos la actividad de n°s según tiempo se quede
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long miliseg) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText("" + miliseg / 1000);
                            int p = (int) (miliseg / (duration * 10));
                            progressBar.setProgress(p);

                            timeRemaining = miliseg;
                        }

                    }

                    // Same ending as the first timer: only an unpaused, uncanceled run whistles,
                    // announces the next exercise and moves on.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeech = ejercicioName;
                            ttsManager.initQueue(toSpeech);
                        }
                        progressBar.setProgress(0);

                        // Al terminar la cuenta atrás pasamos al siguiente ejercicio
                        Intent toNext = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(toNext);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }


        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag. The timer notices on its next tick and keeps timeRemaining
                // at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeech);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels itself and its onFinish cannot
                // also open MainActivity15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeech = ejercicio0Name;
                    ttsManager.initQueue(toSpeech);
                }

                Intent toBack = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(toBack);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish, so only this screen is removed from the
                // stack.
                finish();
            }
        });
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest early. The flags stop the timer the same way the back arrow does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeech = ejercicioName;
                    ttsManager.initQueue(toSpeech);
                }

                Intent toFront = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(toFront);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // GIF start y stop
    @Override
    protected void onStart() {
        // Paired with onStop, so the GIF runs only while the activity is visible.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /************************* Método del botón ATRÁS *******************/

    @Override
    public void onBackPressed() {
        // Mostramos el diálogo para cerrar la rutina
        new DialogCerrarRutina(this);
        // Back does not leave directly. The dialog decides, and the countdown is paused meanwhile.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //////////////////// AnunciosBaner ///////////////////////////////
    private void setUpBottomBanner(){
        // Add the AdRequest object for the bottom banner.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the bottom banner ad.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the bottom banner ad.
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
        // Resume the bottom banner.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the bottom banner.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed, so a remaining countdown cannot tick
        // or navigate afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the bottom banner.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    // Cuadros de diálogos
    private class DialogCerrarRutina {
        /**
         * Builds and shows the leave-routine dialog right in the constructor. The instance is only
         * created for this side effect and is not stored.
         */
        private DialogCerrarRutina(Context context){
            final Dialog DialogCerrarRutina = new Dialog(context);
            DialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog like the close
            // and continue buttons. None of these clears isPaused.
            DialogCerrarRutina.setCancelable(true);
            DialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseRutina = DialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonExit = DialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinue = DialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCloseRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled before finishing, so the paused timer cannot act,
                    // then opens the routine overview screen.
                    isCanceled = true;
                    DialogCerrarRutina.dismiss();
                    finish();
                    Intent toBackRutina = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(toBackRutina);
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina.dismiss();
                }
            });
            DialogCerrarRutina.show();
        }
    }
}
