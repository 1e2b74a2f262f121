/*
 * Runs a ten-second rest before the next exercise, then opens MainActivity7. The screen shows that
 * exercise's title, its GIF from assets and a link to its details. A CountDownTimer ticks every
 * 100 ms: each tick updates the seconds label and the progress bar and records the time left. When
 * it ends, it can whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences. The flags isPaused and isCanceled link the buttons to the timer: setting either one
 * stops the timer on its next tick and blocks its finish step. The continue button builds a new
 * timer from the recorded time. The close and back actions open a confirmation dialog; its exit
 * button returns to Clase6Nivel3Entreno4 and calls show on an interstitial ad that was requested
 * during onCreate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Filled in onCreate. ejercicio0Name is spoken when the left button goes back to
     * MainActivity6. ejercicioName is the title, and it is spoken when moving on to MainActivity7.
     * The description, GIF and video values are passed to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also sets the progress scale: onTick divides the
     * milliseconds left by duration*10 to get a value from 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, left and right buttons and by back. While it
     * is true, the next tick cancels the timer and onFinish returns early. Only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the dialog's exit button. It stops ticks and blocks
     * onFinish in the same way as isPaused, and continue clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value. It stays 0 until the first tick runs, so pressing continue before then starts a
     * timer of zero length.
     */
    private long timeRemaining =0;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here does not stop the timer at once: the timer cancels itself on its
                // next tick, and the countdown resumes only when continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(Pause_7.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        //Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GiF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array before it is handed to the view. If
        // opening or reading the file throws, the view is left without an animation and onCreate
        // carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red resource colour.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // These final locals hold the values set above and are captured by the click listener
        // below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The key names "titulo", "desc", "gif" and "video" are what the detail screen is
                // given to look up.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //------------ANUNCIOS--------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //----------------------------//

        // Introducir el texto "Preparate" en la pantalla de descanso
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

         // Read again by the timer callbacks and the buttons. When "pito" or "voz" has never been
         // stored, it counts as true.
         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant yields 10, so the rest lasts ten seconds.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);


        // Multiplied in int and then widened: 10 * 1000 gives 10000 ms.
        long durationMilsec = duration*1000;

        countDownTimer = new CountDownTimer(durationMilsec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: with 7500 ms left, 7500 / (10 * 10) = 75, and the label shows 7500
                    // / 1000 = 7. Across the ten seconds the bar falls from 100 to 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                } else {
                    // A pause or cancel makes the timer stop itself here. timeRemaining keeps the
                    // value from the last tick that ran unpaused.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or canceled plays no sound and does not navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {//pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {//TTS
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                //Al terminar el timer pasa al siguiente activity
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from MainActivity7 does not land here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // stopped until the continue button on this screen is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown. The plain-text message goes through the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
/*------------------------------------------------------------------------------------------------*/


        //---Pause---//
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag takes effect within one 100 ms tick. Speech for the pause goes through
                // the same TTS queue as the announcements.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {//TTS
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //---Continuar---//
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue does nothing unless the screen is paused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {//TTS
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long durationCont = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationCont, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is still scaled by the full duration, not by durationCont,
                            // so the bar carries on from where it stopped instead of starting
                            // again from full.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: optional whistle, optional speech, then
                        // MainActivity7 and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //--TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuando pasa de ejercicio se cancela el timer y se inicia otro.
                //Si no se cancela el primer timer sigue ejecutandose y lo cancela a la mitad.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//TTS
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise and speaks its name. It closes only this
                // activity, with no transition animation.
                Intent i = new Intent(Pause_7.this,MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. The announcement and destination match the
                // timer's ending, but there is no whistle and only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//TTS
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_7.this,MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //----------------------Interstitial-Para el DialogCerrar-Rutina-------------------------//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();


        // Once an interstitial is closed, a new one is requested so that a later exit has one
        // ready to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
        //---------------------------------------------------------------------------------------//

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is set; the
        // countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building one of these shows the dialog at once; everything it does is set up in the
     * constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dlg = new Dialog(context);

            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss it, with the same effect as the
            // close button.
            dlg.setCancelable(true);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dlg.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView getClose = dlg.findViewById(R.id.buttonCerrar);
            Button getExit = dlg.findViewById(R.id.buttonSalir);
            Button btnContinuar = dlg.findViewById(R.id.buttonContinuar);

            //---CLOSE--
            getClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            //---EXIT---
            getExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    // Exit order: dismiss the dialog, close this task's activities with the same
                    // affinity, open the plan screen, show the interstitial, then set isCanceled
                    // so this screen's timer can no longer navigate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            //--CONTINUAR--
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    //---Interstitial-Para el DialogCerrar-Rutina---//
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //---------anuncio--------//
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so loading or closing the banner causes no further
        // action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }


    public void onResume() {
        super.onResume();

        // -----------------------------Para-la-publicidad--------------------------------------//
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity lifecycle.
            mBottomBanner.resume();
        }

    }


    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }


    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the screen is destroyed; the countdown has no other path to
        // MainActivity7 once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //---------fin-anuncio--------//

}
