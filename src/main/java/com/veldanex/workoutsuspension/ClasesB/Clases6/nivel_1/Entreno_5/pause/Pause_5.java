/*
 * Runs a 60-second rest before the exercise whose title comes from trx_03 and loads that
 * exercise's GIF from assets. When the rest ends it whistles, speaks the title and opens
 * MainActivity5 as the base of a cleared task. The shared flags isPaused and isCanceled let any
 * control halt the running timer at its next tick, and timeRemaining feeds the new timer the
 * resume button creates. The arrows jump straight to MainActivity4 or MainActivity5. An
 * interstitial ad is loaded when the screen is created, reloaded after each close, and shown when
 * the user confirms leaving from the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between exercises. It runs a countdown, then opens MainActivity5. Pausing works by
 * stopping the running CountDownTimer and later starting a new one from the saved remaining time.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * The bottom banner; onResume, onPause and onDestroy pass their lifecycle calls on to it.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;


    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    /**
     * Holds the timer that is currently running. It is replaced on each resume, with the old timer
     * cancelled first, and is cancelled again in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick that ran unpaused. It stays 0 until the first tick and
     * is the starting length of each resumed timer.
     */
    private long timeRemaining = 0;

    /**
     * The interstitial shown from the exit dialog. A new ad is requested at start-up and after
     * each close.
     */
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquear Orientacion

        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the routine info dialog with the GIF and the countdown halted. They
                // restart only through the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(Pause_5.this);
            }
        });



        // The previous exercise's name is spoken by the back arrow. ejercicioName serves as the
        // title, the detail extras and the announcement when the next exercise begins.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        //Ejercicio-----------------------------------------------------------------------------------
        TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for setBytes. An IOException is caught and
        // ignored, leaving the view without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it in colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);

        // These are final locals so the info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF and the countdown stop before the detail screen opens, and coming back
                // does not restart the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //Banner--------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //PAUSA Y CRONOMETRO--------------------------------------------------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at 60 s. The timer length multiplies this by 1000 and the progress
        // divisor multiplies it by 10.
        duration = Integer.parseInt("60");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is flipped 180 degrees so it empties toward the other end as its value falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);


        //Decir texto con TTs
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, because onFinish and several
        // buttons queue speech through it.
        ttsManager.init(this);

        //Contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // With duration 60, a tick at 45000 ms shows "45" and sets progress to 45000 / 600 =
            // 75. At 999 ms the text reads "0".
            public void onTick(long millisUntilFinished) {
                // After a pause or cancel, the next tick stops this timer instead of updating the
                // screen, so timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    //Cambiar text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Actualizar ProgressBar
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returning here keeps a finish that arrives after a pause or a manual jump from
                // opening MainActivity5.
                if (isPaused || isCanceled) return;
                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //Reset progress bar
                progressBar.setProgress(0);
                //Abrir siguiente actividad
                Intent intent;
                intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // This also closes the activities beneath this one in the task, so pressing back
                // from MainActivity5 does not land on this rest screen.
                finishAffinity();
            }
        }.start();


        //Cerrar--------------------------------------------------------------------------------------
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and halts the countdown. Dismissing the dialog leaves the
                // countdown halted.
                new Pause_5.DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Compartir--------------------------------------------------------------------------------------
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The rest is paused before the share chooser opens, so it does not run out in the
                // background.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only while paused, so it cannot start a second timer while one
                // is running.
                if (!isPaused) return;

                //Decir Weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                //Reanudar GIF
                gifImageView.startAnimation();

                // The flags are cleared before the new timer is created, because that timer
                // cancels itself on any tick where either flag is set.
                isPaused = false;
                isCanceled = false;

                //Reanudar cronometro
                long mTimeLeftInMillis = timeRemaining;
                // The old timer is cancelled here in case its self-cancelling tick has not
                // happened yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This resumed timer repeats the first one's tick logic.
                countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            //Cambiar text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Actualizar ProgressBar
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                            // Progress still divides by duration * 10, not by the resumed length,
                            // so resuming at 20000 ms gives 20000 / 600 = 33 and the bar carries
                            // on rather than refilling.
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }



                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        //Reset progress bar
                        progressBar.setProgress(0);
                        //Abrir siguiente actividad
                        Intent intent;
                        intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        // This is the same hand-off as the first timer: MainActivity5 becomes the
                        // base of the task.
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pausar--------------------------------------------------------------------------------------
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The GIF stops at once. The timer stops only at its next tick, when it sees this
                // flag.
                isPaused = true;
                //Decir Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        //Atras
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer that is still running cancels
                // itself and cannot open MainActivity5 after the user has gone back.
                isPaused = true;
                isCanceled = true;
                //Decir ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent;
                intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // This uses finish, not finishAffinity, so only this screen is removed before
                // MainActivity4 opens.
                finish();
            }
        });

        //Saltar
        ImageView done = (ImageView) findViewById(R.id.right);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with going back, this stops the running timer before MainActivity5 is opened
                // by hand, so the timer cannot open it a second time.
                isPaused = true;
                isCanceled = true;
                //Decir ejercicio siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent;
                intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // The earlier activities stay in the task here, unlike the timer's finishAffinity
                // hand-off.
                finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each close at once requests the next interstitial, so a later show call can find a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // This is the first interstitial load, started while the screen is being created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, for example after the share
        // chooser or the detail screen. The countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the exit dialog and pauses the rest instead of leaving the screen.
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Método Cargar Banner Inferior
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. The listener overrides do nothing.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    //Métodos para detener actividad del banner---------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed in step with the activity.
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
        // Stops the last timer so it cannot fire onFinish and open MainActivity5 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Metodo para cerrar rutina-------------------------------------------------------------------
    private class DialogCerrarRutina
    {
        /**
         * Constructing the object builds and shows the dialog. Callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back dismisses it without choosing either action.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir closes the whole task, opens Clase6Nivel1Entreno5 and then shows the
                    // interstitial. isCanceled is set so the halted countdown cannot open
                    // MainActivity5.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only dismisses the dialog, so the rest stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    //Interstitial-------------------------------------------------------------------------------------------
    private void requestNewInterstitial() {
        // Used both for the first load and for the reload after each close, with the same test
        // device as the banner.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
