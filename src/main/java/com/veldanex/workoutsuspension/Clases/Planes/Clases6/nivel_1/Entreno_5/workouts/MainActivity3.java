/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF loaded
 * from assets and a 40-second countdown with a progress bar, then moves to the Pause_4 screen when
 * time runs out. Two flags, isPaused and isCanceled, are shared by the button handlers and the
 * countdown callbacks: handlers set them, and the running timer checks them on each tick and
 * cancels itself. Resuming builds a new timer from timeRemaining, the value saved on the last
 * tick. The left and right arrows jump to Pause_3 or Pause_4, voice prompts and a whistle follow
 * the "voz" and "pito" preferences, and a banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set by the controls that stop the exercise (pause, info, share, close, back, arrows); only
     * the start button clears it and resumes the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer cdt;
    /**
     * Marks the exercise as left for another screen; it stops the timer on its next tick and keeps
     * onFinish from calling onCountdownFinish. Only the start button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick of a running timer; the start button uses it as the
     * length of the replacement timer. Zero until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, multiplied by 1000 for the first timer and by 10 for the
     * progress divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Spoken with the pause prompt when the user moves on, by the right arrow or when time runs
     * out.
     */
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Builds and shows the exit dialog during construction, so callers just create it with new and
     * keep no reference. Callers pause the exercise around it; choosing to continue only closes
     * the dialog, and the countdown stays stopped until the start button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {dialog.dismiss();}
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this activity and the ones beneath it in the task before the plan
                    // screen starts, so going back does not return to the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    // Stops the countdown on its next tick and keeps onFinish from also opening
                    // the pause screen.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif stop
                gifImageView.stopAnimation();

                // The timer cancels itself on its next tick; the user resumes with the start
                // button, which restarts from timeRemaining.
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno5(MainActivity3.this);
            }
        });

        ejercicioName  = getResources().getString(R.string.z78);
        ejercicioDesc  = getResources().getString(R.string.Desc_z78);
        ejercicioGif   = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext  = getResources().getString(R.string.z01);

        //Image
        ImageView mainSign = findViewById(R.id.image);
        mainSign.setImageResource(R.drawable.clases_06);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        //-------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el GIF desde los activos (assets) utilizando el nombre de archivo de ejercicioGif
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede cargar el GIF, se continúa sin animación
        }
        //-------------------------------------------------

        // Datos para la actividad de detalle
        final String titu  = ejercicioName;
        // Final copies so the click listener below can capture them.
        final String des   = ejercicioDesc;
        final String g     = ejercicioGif;
        final String v     = ejercicioVideo;

        // Inicialización del ImageView
        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8); // Asigna el recurso de imagen correspondiente


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif stop
                gifImageView.stopAnimation();

                // Pauses before opening the detail screen so the countdown does not finish and
                // move on while that screen is shown.
                isPaused = true;


                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu); // Paso de datos como titulo
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent); // Lanza la actividad
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempointer = "40";

        // Parsed to 40 seconds, giving a 40000 ms first timer and a progress divisor of 400.
        duration = Integer.parseInt(tiempointer);

        //Banner
        mBottomBanner  = findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while a countdown is running, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;


                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;

                // The old timer has normally stopped itself on the tick after the pause; this also
                // covers a pause no tick has seen yet.
                if (cdt != null) {
                    cdt.cancel();
                }
                // Restarts from the saved remaining time, not the full duration: pausing at 23450
                // ms left resumes a 23450 ms countdown ticking every 100 ms.
                cdt = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on its next tick after a pause, cancel or exit, and
                        // any old timer is cancelled before a new one starts here. So starting a
                        // new timer never leaves two timers writing the view or both calling
                        // onCountdownFinish.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds left, truncated: 23450 ms shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0 to 100: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 23450 ms gives 58.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                cdt.start();

                // Voice prompts are on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {

                    // Utiliza ttsManager para comenzar la reproducción de audio

                    String newString = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(newString);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();


                if ( sharedPref.getBoolean("voz", true)) {


                    String newString = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(newString);
                }
                // The timer sees this on its next tick and cancels, keeping timeRemaining for the
                // resume.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and, if it ends
                // first, its onFinish does not also open Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {


                    String newString = getResources().getString(R.string.pausa);

                    // Going back, the pause prompt names the current exercise; going forward, it
                    // names the next one.
                    ttsManager.initQueue(newString + ejercicioName);
                }
                // Pause_3 opens with no transition and this screen finishes, so it is not left on
                // the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)) {

                    String newString = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(newString + ejercicioNext);
                }
                // Goes to the same Pause_4 screen that a finished countdown opens, skipping the
                // rest of the time.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Back Arrow
        // -----------------------------------------------------
        ImageView buttonCloseRutina = findViewById(R.id.buttonClose);

        buttonCloseRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows at once; the flag set below stops the timer while the user
                // decides.
                new DialogCerrarRutina(MainActivity3.this);

                //gif stop
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });
        //------------------------------------------------------

        // Compartir
        // -----------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //gif stop
                gifImageView.stopAnimation();

                isPaused = true;

                // The chooser opens over this screen; the exercise stays paused when the user
                // returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //-----------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa la clase TTSManager en el init method
        ttsManager = new TTSManager();
        // Assigned after the listeners above are registered; they read ttsManager, textView and
        // progressBar only when clicked, which can happen only after onCreate returns.
        ttsManager.init(this);


        // First countdown runs the full duration, 40 * 1000 = 40000 ms, ticking every 100 ms.
        cdt = new CountDownTimer(duration * 1000 , 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are checked on ticks and at the start of onFinish, so cancel happens up
                // to 100 ms after a button sets them. If the timer reaches onFinish first, the
                // flags still stop the jump to the next screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved each tick, so a pause loses at most the time since the last tick when
                    // resumed.
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, without waiting for the start
        // button.
        cdt.start();

        // Anuncio interstitial
        //----------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one closes, so one is loading for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested up front so the exit dialog can show it.
        this.requestNewInterstitial();
    }
    //ad interstitial
    private void requestNewInterstitial() {
        // Builds a request that registers a test device and loads it into the shared interstitial;
        // called at creation and after each close.
        String deviceId = "YOUR_TEST_DEVICE_ID";
        AdRequest adRequestInters = new AdRequest.Builder().addTestDevice(deviceId).build();

        mInterstitialAd.loadAd(adRequestInters);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused; the timer is not restarted here.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; the countdown flags are not touched.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and the exercise stays paused while it is
        // up.
        new DialogCerrarRutina(MainActivity3.this);

        //gif stop
        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave it above zero: a final tick at 350 ms
        // gives 350 / 400 = 0, but one at 420 ms leaves 1.
        progressBar.setProgress(0);


        // The whistle plays unless "pito" has been turned off; it defaults to on.
        if ( sharedPref.getBoolean("pito", true)) {
            // Reproduce el sonido de silbato
            SoundPool.playWhistle(getApplicationContext());
        }
        if ( (sharedPref.getBoolean("voz", true))) {

            String newString = getResources().getString(R.string.pausa);

            ttsManager.initQueue(newString + ejercicioNext);
        }

        // Inicia la actividad Pause_4
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        // Same exit as the right arrow: Pause_4 opens with no animation and this screen finishes,
        // so it is not kept on the back stack.
        startActivity(intent);

        // Establece una transición sin animación
        overridePendingTransition(0, 0);

        // Finaliza la actividad actual
        finish();
    }

    /**
     * Loads one request marked with DEVICE_ID into the bottom banner; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        //Banner
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is paused and resumed along with the activity's own lifecycle.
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
    public void onDestroy(){
        super.onDestroy();
        // Needed when the screen is destroyed with no flag set, where the timer would not stop
        // itself.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Test device id used by the banner request; requestNewInterstitial holds its own copy of the
     * same value.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
