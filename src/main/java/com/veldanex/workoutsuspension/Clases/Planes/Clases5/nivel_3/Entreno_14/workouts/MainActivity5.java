/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise's title and looping
 * GIF, counts down 35 seconds with a number and a progress bar, and then moves on to a pause
 * screen. The flags isPaused and isCanceled are shared by every listener and both timers; a
 * running CountDownTimer checks them on each tick and cancels itself once either is set.
 * timeRemaining, refreshed on every unpaused tick, lets the continue button build a new timer that
 * picks up where the old one stopped. Voice cues through TTSManager and a whistle from SoundPool
 * depend on the "voz" and "pito" preferences, both on by default. Banner and interstitial ads load
 * at creation, and the interstitial is shown when the user leaves the routine through the close
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The current timer is always kept in countDownTimer, so the continue button and onDestroy can
 * cancel whichever one is running.
 */
public class MainActivity5 extends AppCompatActivity {

    //---ADMOB---
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts or leaves the exercise; the timer only notices it on
     * its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the exercise is abandoned for another screen, by the skip buttons or the exit
     * button of the close dialog; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds, used both for the total time and as the scale of the
     * progress bar.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; this is the start
     * value for a resumed timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---ORIENTACION BLOQUEADA---
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //---BOTON INFO RUTINA---
        ImageView buttonInfoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the exercise as paused before the info dialog opens, so the
        // countdown cancels itself on its next tick; resuming is left to the continue button.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity5.this);
            }
        });

        //---MOSTRAR IMAGEN-TITULO-EJERCICIO----
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext = getResources().getString(R.string.z11);

        //---IMAGEN TIPO EJERCICIO---
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView text = (TextView)findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the exercise runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Ver información Ejercicios
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //---IMAGEN DEL EJERCICIO---
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer5);
        imagenEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise, then opens DetailActivityClases with the title, description, GIF
        // file and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });

        //---PREFERENCIAS---
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant "35", giving 35 seconds.
        duration = Integer.parseInt(String.valueOf("35"));

        //---BANNER---
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //---BOTON CONTINUAR---
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the exercise is paused, so tapping continue while the timer runs
                // can't start a second timer alongside it.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continuar el ejercicio desde el tiempo restante
                long durationTimeHalf = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining ms with the same 100 ms tick logic as the
                // first one, so the bar and text continue from where they stopped.
                countDownTimer = new CountDownTimer(durationTimeHalf, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else{
                            // Integer division truncates, so 34999 ms shows as "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is duration*10, which is 350 here: 35000 ms maps to 100
                            // and 17500 ms to 50, falling to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante actualizado
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Only an uninterrupted run reaches onCountdownFinish; a paused or
                        // abandoned exercise does not move on by itself.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }

        });

        //---BOTON PAUSA---
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it cancels itself on its next tick once
                // isPaused is set, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }

        });


        //---BOTON SKIP EJERCICIO IZQ---
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick or finish call do nothing before this
                // activity is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);

                    String ejercicio = ejercicioName;
                    // The left skip announces the current exercise's name and opens Pause_5.
                    ttsManager.initQueue(text + ejercicio);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the swap between screens
                // looks instant.
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //---BOTON SKIP EJERCICIO DER---
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right skip follows the same path as a finished countdown: it announces the
                // next exercise and opens Pause_6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);

                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //---BOTON CERRAR RUTINA---
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself inside its constructor, so the instance isn't needed
                // after this call.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        //---BOTON COMPARTIR---
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        //---PROGRESSBAR---
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as the
        // progress value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before onCreate returns, so it already exists when any of the
        // listeners above first runs.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000L gives 35000 ms; the L suffix makes the product a long.
        long durationTime = duration * 1000L;

        // The first timer ticks every 100 ms. While running, it writes the seconds left, the
        // progress value and timeRemaining; once either flag is set, it cancels itself instead.
        countDownTimer = new CountDownTimer(durationTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante actualizado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //---ADMOB: ANUNCIOS INTERSTICIALES---
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested so a fresh ad is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //---GIF-INICIO---
    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; if isPaused was set, the countdown stays stopped until
        // the continue button is pressed.
        gifImageView.startAnimation();
    }

    //---GIF-STOP---
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    //---SYSTEM BACK---
    @Override
    public void onBackPressed(){
        // Back opens the close dialog and pauses the exercise instead of leaving the screen
        // directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---CUADRO DIALOGO-CERRAR-RUTINA---
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The dialog has no title, a transparent window background, and can be dismissed by
            // touching outside it or pressing back.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //---BOTON CERRAR---
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons of the dialog only dismiss it; the exercise
                    // stays paused until the continue button on the main screen is tapped.
                    dialog.dismiss();

                }

            });

            //---BOTON SALIR---
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The exit button opens the routine screen, shows the interstitial, marks the
                    // exercise as canceled and finishes this activity.
                    Intent entr1 = new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class);

                    startActivity(entr1);

                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }

            });

            //---BOTON CONTINUAR---
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }

    // Método para finalizar el contador
    private void onCountdownFinish() {
        // Empties the bar, plays the whistle if "pito" is enabled, announces the next exercise if
        // "voz" is enabled, then opens Pause_6 without an animation.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //---MÉTODOS ADMOB ANUNCIOS---
    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device.
        AdRequest req = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(req);

        // Both banner callbacks are empty, so loading and closing the banner have no effect on the
        // exercise.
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
        // The banner is paused and resumed along with the activity; the null checks guard against
        // a banner reference that was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer on destroy keeps it from ticking against the views of a finished
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Each interstitial load uses a fresh request that also registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
