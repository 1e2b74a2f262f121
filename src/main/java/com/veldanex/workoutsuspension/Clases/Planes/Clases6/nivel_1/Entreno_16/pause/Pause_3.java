/*
 * Counts down a 40-second pause before the next exercise of a class workout. The screen shows that
 * exercise's title and GIF, a seconds counter and a rotated progress bar. At zero it whistles,
 * speaks the exercise name and opens MainActivity3 over a cleared task. Every handler coordinates
 * with the countdown through the shared flags isPaused and isCanceled: a button sets a flag, the
 * running timer cancels itself on its next tick, and onFinish ignores the end while either flag is
 * set. Continue rebuilds the timer from timeRemaining. Closing goes through DialogCerrarRutina,
 * which can end the task and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.Clase6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.DialogInfoClases6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    //REFERENCIA A LAS PROPIEDADES
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor (duration*10), so
     * it must stay positive.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last live tick; Continue restarts from this value, and it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Set by every button that halts the countdown; the timer cancels itself on its next tick, and
     * onFinish then does nothing.
     */
    private boolean isPaused = false;
    /**
     * The timer counting at the moment; Continue replaces it, and onDestroy cancels whichever one
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left by the side buttons or by Salir, so any tick still pending
     * cancels the timer; Continue clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing while the info dialog is open keeps the countdown from running out; the
                // screen's Continue resumes it from timeRemaining.
                isPaused = true;

                DialogInfoClases6Nivel1Entreno16 dialog = new DialogInfoClases6Nivel1Entreno16(Pause_3.this);

            }
        });


        Resources res = getResources();
        // ejercicio0Name is spoken by the left button on its way to MainActivity2; the other
        // fields describe the exercise shown here and spoken when the pause ends.
        ejercicio0Name = res.getString(R.string.z15);
        ejercicioName = res.getString(R.string.z78);
        ejercicioDesc = res.getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        //TITULO EJERCICIO
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF DE EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) { }


        //IMAGEN DE PAUSA
        final ImageView ejer3 = (findViewById(R.id.ejer3));
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint, marking this
        // step in the row of exercise icons.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = (findViewById(R.id.image));
        image.setImageResource(R.drawable.clases_06);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //DETALLE DE EJERCICIO
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so the pause does not expire
                // while the user is away reading.
                isPaused = true;


                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //CARGA DE BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner loads the ad into
        // mBottomBanner.
        setUpBottomBanner();

        //TEXTO PAUSA
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //OPCIONES AVANZADAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //VALOR DE DURACION DEL COUNTDOWN EN SEGUNDOS
        duration = Integer.parseInt("40");

        //CONFIGURACION DE PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as the remaining
        // time falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // One TTS instance per screen, shared by every spoken cue below.
        ttsManager.init(this);



        //TIME COUNT DOWN
        final int secondsInMilli = 1000;
        // 40 s × 1000 = 40000 ms in total, with a tick every 100 ms (1000 / 10).
        long millisInFuture = duration*secondsInMilli;
        long countDownInterval = secondsInMilli / 10;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or navigation is noticed only on the next tick, up to 100 ms later;
                // cancelling here stops further ticks and leaves timeRemaining at the last value
                // shown.
                if(isPaused || isCanceled){

                    cancel();

                } else {

                    // Seconds are truncated: 39950 ms shows 39, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/secondsInMilli));
                    // Remaining ms divided by duration*10 gives 0–100: 40000/400 = 100, 20000/400
                    // = 50, 399/400 = 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);


                    timeRemaining=millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                // Guards against a pause or navigation that raced the final tick also launching
                // the next screen.
                if (isPaused || isCanceled) return;

                // Both cues count as on when the preference has never been saved.
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so MainActivity3 starts over an emptied back stack.
                finishAffinity();

            }
        };
        countDownTimer.start();


        //BOTON CERRAR
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's own Continue only dismisses it, so the countdown paused here stays
                // paused until the screen's Continue is pressed.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //BOTON COMPARTIR
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses too, so time spent in another app does not let the pause run out.
                isPaused = true;

                //compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share,"Share with"));

            }
        });

        //BOTON CONTINUAR
        final ImageView continuar = (findViewById(R.id.continuar));
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){

                    String sn_weiter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last live tick: after pausing at 25340 ms the new timer runs
                // for 25340 ms, and progress still divides by the full duration*10, so the bar
                // carries on at 63.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // isPaused was cleared just above, so a paused timer whose next tick has not
                    // yet run would keep counting; cancelling it stops that.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished/secondsInMilli));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining=millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard and hand-off to MainActivity3 as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }

        });


        //BOTON PAUSA
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick and
                // keeps timeRemaining for Continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){

                    String sn_pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);

                }

            }
        });


        //BOTON IZQUIERDA
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the countdown, so its onFinish cannot also open MainActivity3
                // after this screen has moved on.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    ttsManager.initQueue(ejercicio0Name);

                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish, so the activities below this one in the task
                // stay.
                finish();

            }
        });

        //BOTON DERECHA
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the pause: stops the countdown, speaks the exercise shown here
                // and opens MainActivity3 at once.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    ttsManager.initQueue(ejercicioName);

                }


                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        // The interstitial is shown only by Salir in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so another one can be loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        // The first load starts with the screen, ahead of any call to show from Salir.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {

        super.onStart();
        // Restarts only the animation; isPaused is not touched, so a paused countdown stays paused
        // after the user returns.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only the animation stops; the countdown keeps running unless a flag has paused it.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the close dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Requests name DEVICE_ID as a test device, so that device receives test ads instead of
        // live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events with the ad.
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
        // The banner pauses and resumes with the activity, so it does no work while the screen is
        // hidden.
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
        // Stops a running timer from reaching onFinish and starting MainActivity3 after this
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing an instance builds and shows the confirmation dialog at once; no reference to
     * it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog just as buttonCerrar does, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            (dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            (dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ends the task's activities, opens Clase6Nivel1Entreno16 and shows the
                    // interstitial; isCanceled stops the paused timer from acting on any later
                    // tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                    mInterstitialAd.show();

                    isCanceled = true;

                }
            });
            (dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
