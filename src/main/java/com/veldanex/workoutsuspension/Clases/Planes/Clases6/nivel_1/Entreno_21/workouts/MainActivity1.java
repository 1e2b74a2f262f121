/*
 * Runs one timed exercise of a workout: it shows the exercise name, an animated GIF read from
 * assets, a 35-second countdown with a progress bar, and banner and interstitial ads. The
 * countdown and every button share two flags, isPaused and isCanceled. On each tick the timer
 * checks them and cancels itself when either is set, keeping the milliseconds left in
 * timeRemaining so the resume button can start a fresh timer from there. When the countdown ends
 * unpaused, or the next button is pressed, the screen may whistle and speak the rest cue with the
 * next exercise's name, then replaces itself with Pause_2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.Clase6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.DialogInfoClases6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Added as the test device to both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Both the initial timer length and the progress formula use it,
     * so it is set in onCreate before the first timer is built.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. Ticks cancel the timer while it is true,
     * and the resume button acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left or skipped, so a pending tick or finish callback cannot
     * call onCountdownFinish and open Pause_2 again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken rest cue when this screen moves on to
     * Pause_2.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(MainActivity1.this);
            }
        });


        // The exercise's text comes from string resources, while its GIF asset file and video id
        // are fixed here.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z63);

        // Final copies so the info listener below can capture the values read just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

/////OCULTANDO BARRA ////////////////////////////////
        ejer8 = findViewById(R.id.ejer8);
        // The shared layout has more exercise slots than this screen uses, so ejer8 through ejer15
        // are removed from the layout with GONE.
        ejer8.setVisibility (View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility (View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility (View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility (View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility (View.GONE);

        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility (View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility (View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility (View.GONE);

        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(titu);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array. On an IOException the view is
            // left without animation and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(g));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer1 =  findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout butInfoEjer = (LinearLayout) findViewById(R.id.info);
        butInfoEjer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the pause flag before the detail screen opens. The next
                // tick then cancels the countdown, so it does not run out while the detail screen
                // is showing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the initial timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ////////////////////////////////////BOTONES//////////////////////////////

        ImageView butContinuar = (ImageView) findViewById(R.id.continuar);
        butContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming when not paused would start a second timer alongside the running one,
                // so the click is ignored.
                if (!isPaused) return;
                // Reanudar el temporizador y la animación del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Clears any earlier timer before a new one is built from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration × 10, so the value is a percentage of the full
                            // length: with 35 s the divisor is 350, giving 100 at 35000 ms left
                            // and 50 at 17500 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on ticks that run unpaused, so after a pause it holds
                            // the last value shown on screen.
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or skip must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });



        ImageView butPausa = (ImageView) findViewById(R.id.pausa);
        butPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The timer keeps running here. The pause flag makes its next tick cancel it,
                // which fixes timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog's constructor builds and shows it by itself, so the returned instance
                // is not kept.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // isCanceled is set too, so the timer stays stopped even if the dialog is
                // dismissed. Only the resume button clears both flags and starts it again.
                isCanceled = true;
            }
        });

        ImageView butSiguiente = (ImageView) findViewById(R.id.right);
        butSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick or finish already queued cannot
                // also run onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { // condition when you want the audio to be played.
                    String entspann = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(entspann + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations switches to Pause_2 without a transition, and
                // finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView butCerrar2 = (ImageView) findViewById(R.id.buttonClose);
        butCerrar2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the left button, this leaves isCanceled unset. The pause flag alone still
                // stops the countdown until the user resumes.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////////////////boton share///////////////////////

        ImageView butShare = (ImageView) findViewById(R.id.buttonShare);
        butShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses the exercise first so the countdown does not end while the share chooser
                // is open.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

///////////////////////////REPRODUCIENDO EL TEMPORIZADOR///////////////////////////////////////////

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar runs the other way on screen as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);
        // The speech helper is created only here, after every listener above. Their calls to it
        // can only run once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds converted to milliseconds for the timer: 35 × 1000 = 35000.
        long duration1 = duration * 1000;

        // Crear y configurar el temporizador
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Inicializar el anuncio interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial so it may be ready by the time the exit button
        // shows it.
        requestNewInterstitial();
    }


/////////////////////////////DIALOG ACIONADO EL BOTON IZQUIERDO///////////////////////////////////
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // The dialog has no title bar and a transparent window background, so only the custom
            // layout is visible.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. The pause flags set by the caller
            // stay in place, so the exercise stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen, then shows the interstitial over it.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class);
                    startActivity(intent);

                    mInterstitialAd.show();

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Restarts the GIF each time the screen becomes visible again, whether or not the countdown is
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the exercise
        // while the dialog is shown.
        DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Runs only from a finish callback whose flags show neither a pause nor a skip. It empties the
     * bar, then plays the cues and opens Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle sounds unless it has been turned
        // off.
        final boolean isWhistle = sharedPref.getBoolean("pito", true);

        if (isWhistle) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) { // condition when you want the audio to be played.
            String entspann = getResources().getString(R.string.pausa);
            ttsManager.initQueue(entspann + ejercicioNext);
        }

        // The same move to Pause_2 that the next button makes, also without a transition and with
        // this screen finished.
        Intent intent = new Intent(this, Pause_2.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with the test device added. Its listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
     * The banner is resumed and paused along with the activity, so it only runs while the screen
     * is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks cannot update views or open Pause_2 after the
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the test device added and starts loading it into the shared
     * interstitial. It is called once at startup and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
