/*
 * Runs one 40-second exercise step of a routine. It plays a GIF from assets, counts down with a
 * seconds readout and a progress bar, and moves on to Pause_7 when the time runs out. Two flags,
 * isPaused and isCanceled, are shared by every handler and steer the timer: the running
 * CountDownTimer checks them on each tick to cancel itself, and its onFinish navigates only when
 * both are false. timeRemaining carries the time left across a pause, and the continue button
 * builds a new timer from it. The voz and pito preferences switch the spoken cues and the whistle,
 * and the close dialog can leave the routine and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen of a fixed sequence: counts down from 40 seconds, then hands over to
 * Pause_7; the arrows leave for Pause_6 (back) or Pause_7 (next).
 */
public class MainActivity6 extends AppCompatActivity{


    //SONIDO:
      private SharedPreferences sharedPref;
    //ANUNCIOS:
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom banner ad; setUpBottomBanner loads it, and onPause, onResume and onDestroy pass the
     * lifecycle on to it.
     */
    private AdView mBottomBanner;
    /**
     * Interstitial shown by the close dialog's exit button; its listener requests a new ad after
     * each close, so one is loading for the next show.
     */
    private InterstitialAd mInterstitialAd;
    //VARIABLES TEMPORIZADOR:

    private boolean isPaused = false;
    /**
     * Holds the live timer so the continue handler can cancel it before replacing it and onDestroy
     * can cancel whatever is left.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and the dialog's exit button, so the running timer cancels on its next
     * tick and its onFinish returns without navigating; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; it stays 0 until the first tick
     * runs and is the length of the timer the continue button builds.
     */
    private long timeRemaining = 0;


    /**
     * Assigned in onCreate before onStart runs, and onStart relies on that when it restarts the
     * animation.
     */
    private GifImageView gifImageView;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    //variables cronometro y cuentaatras
    private TTSManager ttsManager = null;
    /**
     * Assigned near the end of onCreate, after the click handlers that use it are registered;
     * those handlers run only after onCreate returns, so they see the assigned view.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, 40 here; it gives the first timer's length (40 × 1000 = 40 000
     * ms) and the progress divisor (40 × 10 = 400).
     */
    private int duration;

    //Variables de informe

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    //Inicio del programa:

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog sets isPaused, so the countdown stops at its next tick and stays
        // stopped until the continue button is pressed.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno7 dialogInfo = new DialogInfoClases6Nivel3Entreno7(MainActivity6.this);
            }
        });



        // Name, description, GIF asset file name and video id of this exercise; they fill the
        // title and the extras for the detail screen.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        // ejercicioNext is used only in spoken cues, by the right arrow and by onCountdownFinish,
        // and both of them lead to Pause_7.
        ejercicioNext = getResources().getString(R.string.z49);



        // The layout activity_clase_ejercicio is the same one MainActivity9 uses; this screen
        // hides the ejer11 to ejer15 views.
        ejer11 =
                (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 =
                (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 =
                (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 =
                (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 =
                (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be opened,
        // the empty catch lets the screen run on without animation.
        try {
            byte [] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info handler below; they hold the values the fields have at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        // Puts ic_tool_8 on the ejer6 slot, the same drawable MainActivity9 puts on ejer9.
        ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise data under the keys titulo, desc, gif and
        // video. It pauses first, so the countdown halts while that screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");


        // setUpBottomBanner loads into mBottomBanner, so this assignment must come before the
        // call.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //empieza aqui contando
        ImageView start = (ImageView) findViewById(R.id.continuar);
        // Continue works only after a pause: it clears both flags and restarts from timeRemaining.
        // For example, paused with 23 400 ms left, the new timer starts at 23 400 ms, shows 23,
        // and sets progress to 23400 / 400 = 58.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is built on every press; the old one is cancelled just above.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled run stops itself here, not from the pause handler,
                        // so timeRemaining keeps the value of the previous tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40 000 ms gives 100 and 10
                            // 000 ms gives 25; integer division drops the fraction.
                            int c =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(c);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipping navigation here stops a finish that comes after an arrow press
                        // or an exit from opening a second screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on by default, and only a stored false for voz silences them.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }


            }
        });



        //PAUSAR
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the animation, speaks the cue and sets the flag; the timer cancels
        // itself on its next tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;


            }
        });


        //IR A PAUSA COMO ATRAS
        ImageView left = (ImageView) findViewById(R.id.left);
        // Back arrow. It raises both flags before leaving so the timer neither updates nor
        // finishes afterwards, speaks the pausa string joined to this exercise's name, then
        // replaces this screen with Pause_6 and turns off the transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String text = string + name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity6.this,
                        Pause_6.class);



                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //IR A PAUSA SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        // Forward arrow. It takes the same steps as the back arrow but announces ejercicioNext and
        // opens Pause_7, the screen onCountdownFinish also opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = string + next;
                    ttsManager.initQueue(text);
                }
                Intent Intent = new Intent(MainActivity6.this,
                        Pause_7.class);



                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CERRAR LA  RUTINA
        ImageView cerrar =(ImageView) findViewById(R.id.buttonClose);
        // The DialogCerrarRutina constructor builds and shows the dialog itself. Dismissing the
        // dialog leaves isPaused set, so the countdown stays stopped until continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //COMPARTIR
        ImageView compartir =(ImageView) findViewById(R.id.buttonShare);
        // Sends a plain-text share through a system chooser, pausing first because the chooser
        // covers the screen.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //Variables del temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the other end as the computed
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created after the handlers that call initQueue are registered; it exists before any
        // click can reach them.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First run: 40 × 1000 = 40 000 ms with a 100 ms interval, started as soon as the screen
        // is created. Its callbacks follow the same rules as the continue handler's timer.
        long time = (long) duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int c = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(c);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        //ANUNCIOS INTERSTICIALES
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        mInterstitialAd.isLoaded();


        // Create an new ad listener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // First interstitial load; the listener above makes the later requests.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The animation follows visibility: it restarts here and stops in onStop. The countdown
        // and the flags are not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving, and pauses the countdown the
        // same way the close icon does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Runs when a countdown ends without being cancelled: optional whistle and spoken cue, then
     * always on to Pause_7.
     */
    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave a small value showing.
        progressBar.setProgress(0);


        // The whistle is on by default, and only a stored false for pito silences it.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = string + next;
            ttsManager.initQueue(text);
        }

        // finish removes this screen, so it does not stay in the back stack behind Pause_7.
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();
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
     * AdView resume and pause follow the activity's onResume and onPause, as the ads library
     * expects.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the adView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the adView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels any timer still running so no tick or finish fires once the activity is gone, then
     * destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Clean up the adView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called from onCreate and from the interstitial's onAdClosed; each call sends a new request
     * with the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //Inicio del alerdialog
    private class DialogCerrarRutina {


        /**
         * As an inner class, its handlers can reach the activity's fields and finish(). All the
         * work happens in this constructor, which builds, wires and shows a dialog with no title
         * and a transparent background.
         */
        private DialogCerrarRutina(Context mainActivity) {


            final Dialog dialog = new Dialog(mainActivity);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            // Cancelable, so the back key can dismiss it too; like the close and continue buttons,
            // that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BOTONES
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // buttonSalir leaves the routine, while regreso holds buttonContinuar and only closes
            // the dialog.
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button regreso = (Button) dialog.findViewById(R.id.buttonContinuar);


            //SALIR RUTINA / CERRAR
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            //SALIR RUTINA / CONTINUAR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen, then dismisses the dialog and finishes this
                    // activity; isCanceled makes sure the countdown never fires onFinish.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));

                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //SALIR RUTINA / REGRESO
            regreso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // show is called last, once every handler is attached.
            dialog.show();

        }
    }

}
