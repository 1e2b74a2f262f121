/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, a looping GIF read from
 * assets, and a 20-second countdown on a circular progress bar and a text view. A CountDownTimer
 * ticks every 100 ms and saves the milliseconds left in timeRemaining. The info, pause, share and
 * close handlers stop the GIF and set isPaused, and the running timer cancels itself on its next
 * tick; continue then builds a new timer from timeRemaining. When a timer finishes unpaused,
 * onCountdownFinish resets the display and plays a whistle and a spoken message, depending on the
 * "pito" and "voz" default shared preferences. A banner ad and an interstitial are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 20 in onCreate. Both timers multiply it by 1000 to get
     * milliseconds, and use duration * 10 as the divisor for progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // flag to indicate if countdown timer is paused
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // flag to indicate if countdown timer is canceled

    /**
     * Milliseconds left at the last tick that ran while neither flag was set. Continue resumes
     * from this value, and onCountdownFinish puts it back to 0.
     */
    private long timeRemaining = 0;

    /**
     * Name, description, asset GIF file name and video id of the exercise, filled in onCreate. The
     * GIF name is used to load the animation, and all four are sent to the detail screen.
     */
    String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every AdRequest built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Wires every view and listener, then starts the first countdown at the end. textView and
     * progressBar are assigned before that timer is built, so its ticks can write to them. The
     * listeners use ttsManager and the views, but they only run on clicks after onCreate returns.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer stops on its next tick; the countdown restarts later only
                // through the screen's continue button.
                isPaused = true; // set flag to indicate that countdown timer is paused

                new DialogInfoClases5Nivel2Entreno4(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        //Titulo del Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen del Ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array with IOUtils and handed to the view, which
        // then starts animating it.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without its animation
        }

        //Detalle Ejerecicio Boton
        String finalTitulo = ejercicioName;
        // Local copies take the four exercise values as they are now, for the extras of the detail
        // intent below.
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                // set flag to indicate that countdown timer is paused
                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                // The detail screen gets title, description, GIF file name and video id under the
                // keys titulo, desc, gif and video.
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Imagen del ejercicio
        ImageView ejercicio8 = findViewById(R.id.ejer8);
        ejercicio8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 20 here, the first timer below runs for 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing unless the countdown is paused and has time left, so only
                // one timer counts down.
                long timeRemaining = MainActivity15.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts from the saved time, still ticking every 100 ms. For
                // example, a pause at 12.4 s left gives a 12400 ms timer, and progress continues
                // from 62 instead of starting again at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The timer stops itself on the first tick after a pause or cancel flag is
                        // set, so it may run up to 100 ms past the button press.
                        if (isPaused || isCanceled) {
                            cancel(); //Cancelo el timer
                        } else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The remaining time is scaled to the full duration. With duration 20
                            // the divisor is 200, so 20000 ms gives 100, 12400 ms gives 62 and 150
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // This is the only place the resume point is saved. Before any tick
                            // it is still 0, and continue then does nothing.
                            MainActivity15.this.timeRemaining = millisUntilFinished; // store the remaining time
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken prompt plays when "voz" is true or missing, because the default
                // passed is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Configurar el botón de pausar
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here. The timer cancels itself on its next tick and leaves
                // timeRemaining at the last value it stored, which continue later resumes from.
                isPaused = true; // set flag to indicate that countdown timer is paused
            }
        });

        //Boton retroceder a la pausa
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set flag to indicate that countdown timer is paused
                isPaused = true;
                // Setting both flags keeps the old timer's onFinish from calling onCountdownFinish
                // after this screen has been left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(text+nombre);
                }
                // Opens the pause screen with no transition animation and finishes this one, so
                // back does not return here.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Configurar el botón de Avanzar
        ImageView buttonAvanzar = findViewById(R.id.right);
        // The forward button is hidden on this screen.
        buttonAvanzar.setVisibility(View.GONE);


        //Boton CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor builds and shows it. Setting isPaused halts the
                // countdown while the dialog is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true; // set flag to indicate that countdown timer is paused
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, since the chooser covers the screen.
                isPaused = true; // set flag to indicate that countdown timer is paused
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Progress Circular
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, which flips where its arc starts and which way it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 20 s becomes 20000 ms. Any earlier timer is cancelled before the new one is stored, so
        // only one runs.
        long millisInFuture = (long) duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); //Cancelo el timer
                } else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the remaining time
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // The interstitial reloads every time it closes, so a new ad is requested for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load of the interstitial, so it can already be shown if the user exits through the
        // dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible and stops in onStop. The
        // countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving the screen.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true; // set flag to indicate that countdown timer is paused

    }

    /**
     * Called from a timer's onFinish only when neither flag is set. Resetting timeRemaining to 0
     * also makes the continue button do nothing afterwards.
     */
    @SuppressLint("SetTextI18n")
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Whistle and voice each default to on when their preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Builds a request with the test device and loads a new interstitial; called at start and
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. Its listener callbacks are empty.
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
     * The banner is resumed with the activity. The null check covers the case where the layout had
     * no banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * The banner is paused along with the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The timer is cancelled so it stops ticking against the views of a destroyed activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog Inicio
    private class DialogCerrarRutina {

        /**
         * Builds a cancelable dialog with no title and a transparent window background, wires its
         * close, exit and continue buttons, and shows it at once from the constructor.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //Boton cerrar
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Boton salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Boton Continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The close icon only dismisses the dialog and leaves isPaused as it was.
                    dialog.dismiss();
                }
            });

            // The countdown is stopped and this screen closes, so back does not return to it.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class);
                    startActivity(intent);
                    // The interstitial is shown right after the workout screen is started, on top
                    // of it.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Continue only closes the dialog and leaves isPaused true. The countdown
                    // resumes through the screen's own continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
    // Dialog Final
}
