/*
 * Runs one fifty-second exercise step of a routine. It shows the exercise title and its animated
 * GIF from the assets, and drives a countdown text and progress bar from a timer that ticks every
 * 100 ms. The click handlers and both timers share the isPaused and isCanceled flags. Pausing only
 * sets a flag; the timer cancels itself on its next tick, and continuing builds a new timer from
 * timeRemaining. Finishing, or pressing the right arrow, moves to Pause_5, and the left arrow
 * moves to Pause_4. An interstitial ad is loaded at creation and reloaded after each close, and
 * the exit dialog's leave button shows it.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases23.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles exactly one exercise; moving on means starting another activity and
 * finishing this one.
 */
public class MainActivity4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Checked by every timer tick; once true, the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so neither onTick nor onFinish acts
     * after that.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by an unpaused tick; the continue handler restarts
     * from it.
     */
    private long timeRemaining = 0;
    /**
     * Seconds for this step. It sets the initial timer length and is the progress divisor
     * (duration * 10).
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        // Name spoken when moving forward from this step, either by the right arrow or on
        // completion.
        ejercicioNext = getResources().getString(R.string.z43);

        //IMAGEN
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        //TITULO
        TextView t = (TextView)findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // An unreadable GIF asset is caught here and leaves the animation empty; the timer setup
        // further down still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }

        //VIDEO
        final String titu = ejercicioName;
        // Final copies so the click listener below can attach them as extras for the detail
        // screen.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Viewing details pauses the countdown; the user resumes it with the continue
                // control after coming back.
                isPaused = true;
                Intent myIntent8 = new Intent(MainActivity4.this, DetailActivityClases.class);
                myIntent8.putExtra("titulo", titu);
                myIntent8.putExtra("desc", des);
                myIntent8.putExtra("gif", g);
                myIntent8.putExtra("video", v);
                MainActivity4.this.startActivity(myIntent8);
            }

        });

        //AJUSTES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //TIEMPO
        duration = Integer.parseInt("50");

        //INFORMACION
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            //METODO QUE ENVÍA A LA DESCRIPCION DE LA RUTINA AL PRESIONAR EL BOTON "INFO"
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown by its constructor; the GIF is stopped and the countdown is
                // paused while it is open.
                DialogInfoClases23NoEquip dialogo = new DialogInfoClases23NoEquip(MainActivity4.this);
            }
        });

        //CARGA ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads once here; the lifecycle overrides further down pause, resume and
        // destroy it.
        setUpBottomBanner();

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it repeatedly while running cannot stack
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes where the last unpaused tick left off. For example, 18,300 ms left gives
                // an 18.3 s timer.
                long startTimerCd = timeRemaining;
                // The previous timer is cancelled explicitly so only one timer writes to the views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTimerCd, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause flags are checked before any view update, so a tick that
                        // arrives after pausing changes nothing and stops the timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit that happened before the count reached zero blocks the
                        // move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Speech is on by default if the "voz" preference has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sou18 = MainActivity4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sou18);
                }
            }
        });

        //PAUSAR
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and stops, keeping
                // timeRemaining for the resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sou18 = MainActivity4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sou18);
                }
                isPaused = true;
            }
        });

        //ANTERIOR
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both flags are set so that no timer callback can start a second navigation after
                // this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sou19 = MainActivity4.this.getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(sou19+text);
                }

                // Left goes to Pause_4; right and natural completion both go to Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Zero animations give an instant switch, and finish drops this step from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sou19 = MainActivity4.this.getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(sou19+text);
                }

                // Same destination as onCountdownFinish, so skipping ahead and finishing normally
                // end up on the same screen.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON PARA CERRAR LA RUTINA
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            //METODO QUE ABRE EL DIALOG PARA CERRAR LA RUTINA AL PRESIONAR EL BOTON
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the step underneath it.
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView shareTool = (ImageView)findViewById(R.id.buttonShare);
        shareTool.setOnClickListener(new View.OnClickListener() {
            //METODO QUE COMPARTE EL ENLACE DE LA APP AL PRESIONAR EL BOTON
            @Override
            public void onClick(View v) {
                // The countdown is paused while the share chooser is open and resumes only through
                // the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String strAppLink = "https://play.google.com/store/apps/details?id=com.example.workoutapp";
                shareIntent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //TEMPORIZADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts; its users are click handlers
        // and timer callbacks, which run later.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 is computed in int and then widened, giving 50,000 ms.
        long startTimerCd = duration * 1000;
        countDownTimer = new CountDownTimer(startTimerCd, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds; for example, 49,950 ms displays 49.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progreso en porcentaje del tiempo total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 50 the divisor is 500, so 50,000 ms gives 100, 12,500 ms gives
                    // 25 and the value drops to 0 near the end.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ending while paused or cancelled does nothing, so only an uninterrupted
                // countdown advances.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        //INTERSTITIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit must be set before the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        mInterstitialAd.isLoaded();
        // Requesting a new interstitial after each close keeps one loading for the next time the
        // exit dialog's leave button calls show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, while the exercise runs, ahead of any exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF each time the activity becomes visible; the countdown flags are
        // unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //---

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog instead of closing the step, and pauses the
        // countdown meanwhile.
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---

    private void onCountdownFinish() {
        // NEXT EXERCISE
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is explicitly false.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sou19 = MainActivity4.this.getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(sou19+text);
        }

        // Completion always leads to Pause_5, the screen after this exercise in this sequence.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //-------------------------------------

    private class DialogCerrarRutina  {
        /**
         * Builds, wires and shows the exit confirmation in the constructor; the outer code only
         * creates it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine screen, shows the interstitial, and sets isCanceled so no
                    // pending timer callback opens a pause screen before finish runs.
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused remains true, so the countdown waits for
                    // the on-screen continue control.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //----------------------------------ADS----------------------------------

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //ANUNCIOS BOTTOM BANNER
    private AdView mBottomBanner;
    //ANUNCIOS INTERSTITIAL
    private InterstitialAd mInterstitialAd;

    //BANNER
    private void setUpBottomBanner() {
        AdRequest mbBannerAd = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mbBannerAd);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //INTERSTITIAL
    private void requestNewInterstitial() {
        // A fresh request is built on every call, first from onCreate and then after each ad
        // close.
        AdRequest interstitialAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialAdRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the banner together with the activity's foreground state.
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
        // Stops the timer so no tick or finish callback reaches views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
