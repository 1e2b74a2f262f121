/*
 * Runs a 40-second rest countdown between two exercises and shows the upcoming exercise's title
 * and an animated GIF loaded from assets. When the time runs out it moves on to MainActivity6. A
 * CountDownTimer ticking every 100 ms updates the seconds label and progress bar and stores the
 * remaining milliseconds. The shared isPaused and isCanceled flags make the next tick cancel it,
 * and the Continuar button builds a fresh timer from the stored time. The left and right buttons
 * jump to the previous or next screen, and closing or pressing back opens a confirmation dialog
 * whose exit button returns to Clase12Activity and shows an interstitial ad; whistle and speech
 * cues follow the pito and voz preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

  /*
  ANUNCIOS
   */
    private AdView mBottomBanner;
    /**
     * Loaded at the end of onCreate and reloaded each time it closes, so the exit button in the
     * close dialog has an ad to show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

 /**
  * ejercicio0Name is spoken when going back to MainActivity5, while ejercicioName is the title
  * shown here and is spoken when advancing to MainActivity6.
  */
 String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    //Textview y progressbar
    private TextView textView;
    private ProgressBar progressBar;

    //Duracion rutina
    private int duration;

    //Sonido y voz
    private TTSManager ttsManager = null;

    //Estado de la rutina
    private boolean isPaused = false;
    /**
     * Replaced by a new instance each time Continuar resumes, so onDestroy cancels whichever run
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through the left, right or exit actions, so any later tick
     * cancels the timer and onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * The last tick value in milliseconds, used as the starting point when Continuar rebuilds the
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

      ejercicio0Name = this.getResources().getString(R.string.z50);
      ejercicioName = this.getResources().getString(R.string.z51);
      ejercicioDesc = this.getResources().getString(R.string.Desc_z51);
      ejercicioGif = "z51.gif";
      ejercicioVideo = "_GCwqq-gKc4";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // Reads the whole GIF asset into memory, because GifImageView is fed raw bytes rather
            // than a resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer6);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open, and nothing
                // clears the flag on return, so the user must press Continuar to resume.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView tituloPausa = (TextView) findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, which also scales the progress bar in onTick.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // With duration 40 this gives 40000 ms.
        long millisInFuture = duration * 1000;

        //1 Info Button

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor shows it, and pausing first keeps the timer from
                // finishing behind the dialog.
                DialogInfoClases12NoEquip clase12NoEquip = new DialogInfoClases12NoEquip(Pause_6.this);

            }
        });


        //2 Cuenta atras
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long l) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so l = 39950 shows 39.
                    textView.setText(String.valueOf(l / 1000));

                    //Progressbar
                    int value = (int) (l / (duration * 10));
                    progressBar.setProgress(value);
                    // Saved so Continuar can resume from this point.
                    timeRemaining = l;

                } else {
                    cancel();
                }

            }
            @Override
            public void onFinish() {
                // Stops a run that was paused or left from starting MainActivity6 over whatever
                // screen is now showing.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    // Announces the exercise that is about to start.
                    Pause_6.this.ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not land on this rest screen.
                finishAffinity();

            }
        }.start();

        //3 Close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own continue button only dismisses it, so after pausing here the
                // screen's Continuar button is still needed to restart the countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //3 Share
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //4 Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer cannot start alongside one that is
                // still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining1 = timeRemaining;

                // The old timer is canceled before the field is replaced, so only one run can
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, starting from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));

                            //Progressbar
                            int value = (int) (l / (duration * 10));
                            progressBar.setProgress(value);

                            timeRemaining = l;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // The same guard as the first timer, so a pause or exit that happened
                        // after resuming still blocks navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //5 Pausa
        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });
        //6 Left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a tick arriving before finish() takes effect cancels
                // the timer and onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicio0Name;
                    // Speaks the previous exercise's name, since that is the screen being opened.
                    ttsManager.initQueue(ejercicioName0);

                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity, so only this screen is removed when
                // navigating by hand.
                finish();
            }
        });
        //7 Right
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                // Skips the rest of the pause and opens the next exercise screen immediately.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

/******ANUNCIO****/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Requests a fresh ad after each close, so a shown interstitial is replaced for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load, so an ad can be ready before the user opens the close dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again; the countdown keeps its own
        // paused state.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown so it cannot
        // finish while the dialog is up.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
               gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-workout confirmation inside its constructor, so constructing it
     * is the only call needed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // Must run before setContentView for the no-title window feature to take effect.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class overview and shows the interstitial over it, then marks the
                    // run canceled so the timer stays inert until finish() takes effect.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /*LOAD INTERSTICIAL*/
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, and a new request is built for every
        // load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /*LOAD BANNER*/
    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The null check covers a pause that could occur before onCreate has assigned the
            // banner.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here keeps the current timer from reaching onFinish and starting MainActivity6
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
