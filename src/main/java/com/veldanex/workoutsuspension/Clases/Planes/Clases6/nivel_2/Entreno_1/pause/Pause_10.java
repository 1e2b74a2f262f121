/*
 * Runs the get-ready countdown before exercise 10, showing the upcoming exercise's title and GIF
 * and launching MainActivity10 after 40 seconds. The timer callbacks and the button handlers share
 * isPaused, isCanceled and timeRemaining. Pause sets isPaused, the next tick then cancels the
 * timer while timeRemaining keeps the last value, and Continue builds a new timer from that value.
 * Back opens MainActivity9 and Next skips straight to MainActivity10, while the close button and
 * the back key both open a confirmation dialog whose exit path restarts the plan screen and shows
 * an interstitial ad. Banner and interstitial ads are loaded with the same test-device request.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    //Sonido
    SharedPreferences sharedPref;

    //Ads
    private InterstitialAd mInterstitialAd;
    /**
     * Null-checked in each lifecycle method before pause, resume or destroy.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Gif
    private GifImageView gifImageView;

    //Progressbar
    private int duration;

    //Contador
    private TextView textView;

    //Countdown
    private ProgressBar progressBar;

    //TTS
    private TTSManager ttsManager = null;

    //Ejercicio
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    //PAUSA
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time Continue is pressed, and cancelled in onDestroy so no
     * callbacks run after the activity is gone.
     */
    private CountDownTimer countDownTimer;

    //CANCELAR CONTADOR
    private boolean isCanceled = false;

    //CONTINUAR EJERCICIO
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the next tick cancel the timer, so the countdown stays
                // frozen while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno1 dialogInfoClases6Nivel2Entreno1 = new DialogInfoClases6Nivel2Entreno1(Pause_10.this);

            }
        });

        // This name is spoken by the Back button, which opens MainActivity9.
        ejercicio0Name = getResources().getString(R.string.z32);

        // The upcoming exercise's name, description, GIF and video are shown here, passed to the
        // detail screen, and spoken when the countdown ends or Next is pressed.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // ID GIF
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing asset is swallowed, leaving the GIF view empty while the rest of the
            // screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with colorRojo while keeping its shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Banner Image
        ImageView banner = (ImageView) findViewById(R.id.image);
        banner.setImageResource(R.drawable.clases_06);

        //Info
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses first and then opens DetailActivityClases. The extra keys "titulo", "desc", "gif"
        // and "video" must match what that activity reads.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra( "titulo", titulo2 );
                intent.putExtra( "desc", desc );
                intent.putExtra( "gif", gif );
                intent.putExtra( "video", video );
                startActivity(intent);
            }
        });

        //Banner Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Temporizador preferencia sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Progressbar
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // Rotating 180 degrees makes the bar fill in the opposite direction.
        progressBar.setRotation(180);

        //Contador
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Contador
        long COUNTDOWN_IN_MILLIS = duration * 1000;

        // Ticks every 100 ms, so pausing stops the countdown within about a tenth of a second.
        countDownTimer = new CountDownTimer(COUNTDOWN_IN_MILLIS,100) {

            @Override
            public void onTick(long l) {

                // The timer has no pause of its own, so every tick checks the flags. Once either
                // flag is set, the timer cancels itself and timeRemaining keeps the last live
                // value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12345 ms remaining shows as 12.
                    textView.setText(String.valueOf(l/1000));

                    // l / (40 × 10) = l / 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int)(l/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled countdown neither plays sounds nor navigates away.
                if (isPaused || isCanceled) return;

                // The whistle plays unless the user has set "pito" to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    // Speaks the name of the exercise that is about to start.
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so going
                // back from MainActivity10 does not return to this pause screen.
                finishAffinity();
            }

        }.start();

        //Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown. If the user chooses to
                // continue, the countdown stays paused until the Continue button is pressed.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before leaving for the share chooser, so the countdown does not finish
                // while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless a pause, dialog, share or info action has set
                // isPaused.
                if (!isPaused) return;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is reset as well, so the new timer's checks pass.
                isCanceled = false;

                //Continuar contador
                final long finalTimeRemaining = timeRemaining;
                // Cancelling the old timer before replacing it keeps two timers from writing to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finalTimeRemaining,100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l/1000));
                            // The divisor still uses the full 40 seconds, so the bar continues
                            // from where it stopped instead of refilling.
                            int progress = (int)(l/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // These are the same guard and finish steps as the first timer, so a
                        // resumed countdown ends exactly as an uninterrupted one.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting isPaused freezes the timer on its next tick, and timeRemaining holds the
                // value that Continue will use.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Atras
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself and its onFinish return
                // early, so it cannot also launch MainActivity10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sig = ejercicio0Name;
                    ttsManager.initQueue(sig);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the countdown's finishAffinity, so
                // activities lower in the task remain.
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same next screen the timer would,
        // announcing that exercise's name.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sig = ejercicioName;
                    ttsManager.initQueue(sig);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Publicidad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        if (mInterstitialAd.isLoaded()) {

        }
        // Once an interstitial is closed, a new one is requested so an ad can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // The first interstitial load starts here, while this screen is open.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible but leaves isPaused unchanged, so
        // a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is never called, so the back key does not close the activity. It opens the
        // confirmation dialog and pauses instead.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

        return;
    }

    // AD Methods
    private void setUpBottomBanner() {

        // Builds the same request as requestNewInterstitial, with DEVICE_ID registered as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
            // Resumes the banner together with the activity, which pairs with the pause call in
            // onPause.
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
        // Cancelling here stops tick callbacks from reaching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class rather than a static one, because its buttons use the activity's
     * mInterstitialAd, isCanceled, finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Needs buttonCerrar, buttonSalir and buttonContinuar in the layout, otherwise the
            // listener calls below throw.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirBoton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarBoton = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting clears the task, reopens Clase6Nivel2Entreno1 and shows the
                    // interstitial. Setting isCanceled keeps a pending timer finish from launching
                    // MainActivity10 as well.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuarBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so isPaused stays true and the countdown waits
                    // for the Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call loads a fresh ad into the same InterstitialAd instance, once from onCreate and
        // again after every close.
        mInterstitialAd.loadAd(adRequest);

    }
}
