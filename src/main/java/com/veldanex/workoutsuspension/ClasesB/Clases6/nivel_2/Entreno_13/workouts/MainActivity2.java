/*
 * Runs one timed exercise screen that hands off to a pause screen when its time is up. It shows
 * the exercise title and a GIF from assets, counts down 20 seconds with a second counter and a
 * progress bar, and at zero whistles, announces the next exercise and replaces itself with
 * Pause_3. Every timer is created through countdown, which cancels the previous one. Each timer
 * reads the shared isPaused and isCanceled flags on every tick and cancels itself once either is
 * set. Continue restarts from timeRemaining. The back arrow leads to Pause_2, the next arrow to
 * Pause_3, and the close dialog back to the exercise list.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

        private GifImageView gifImageView;
        private SharedPreferences sharedPref;
        private InterstitialAd mInterstitialAd;
        private AdView mBottomBanner;

        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

        /**
         * ejercicioNext is spoken after the pause prompt whenever this screen hands off to
         * Pause_3.
         */
        String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

        private ProgressBar progressBar;
        private TextView textView;
        private TTSManager ttsManager = null;
        /**
         * Seconds. It is set to 20 in onCreate, becomes 20,000 ms for the first timer, and is the
         * scale of the progress value.
         */
        private int duration;
        /**
         * Set by the info, detail, pause, both arrows, close, share and back-key handlers, and
         * cleared only by continue.
         */
        private boolean isPaused = false;
        private CountDownTimer countDownTimer;
        /**
         * Set only by the two arrows and the exit button, and cleared by continue. It keeps
         * onFinish from opening Pause_3 after the screen is already being left.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds saved by the last unpaused tick. It stays 0 until the first tick runs.
         */
        private long timeRemaining = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_tabata);

            //configuro los ejercicios
            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Constructing the dialog is all that is needed here; the reference is
                    // discarded.
                    new DialogInfoClases6Nivel2Entreno13(MainActivity2.this);
                }

            });

            ejercicioName = getResources().getString(R.string.trx_15);
            ejercicioDesc = getResources().getString(R.string.trx_15);
            ejercicioGif = "trx_15.gif";
            ejercicioVideo = "1vX7DHlMyOo";
            // The title announced on the way to Pause_3, both from the next arrow and from
            // onCountdownFinish.
            ejercicioNext = getResources().getString(R.string.trx_15);
            ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_b_06);
            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
            gifImageView =  findViewById(R.id.gifImageView);

            try {
                // Reads the whole asset into memory for the GIF view. On failure the exception is
                // ignored and the view stays empty.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            // Final copies let the info listener capture the exercise data.
            final String titulo2, desc2, gif2, video2;
            titulo2 = ejercicioName;
            desc2 = ejercicioDesc;
            gif2 = ejercicioGif;
            video2 = ejercicioVideo;

            ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
            ejer2.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The detail screen receives the title, description, GIF name and video id
                    // under the keys "titulo", "desc", "gif" and "video".
                    Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                    intent.putExtra("titulo",titulo2);
                    intent.putExtra("desc",desc2);
                    intent.putExtra("gif",gif2);
                    intent.putExtra("video",video2);
                    startActivity(intent);

                }

            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            //Cantidad de segundos de cada entreno
            duration = Integer.parseInt("20");

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This handler has no check on isPaused. A press while the timer runs restarts
                    // from the last saved timeRemaining, and countdown cancels the timer already
                    // running.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Each press starts a new timer.
                    countdown(timeRemaining);
                    if (sharedPref.getBoolean("voz", true)) {
                        final String sReady = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sReady);
                    }
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gifImageView.stopAnimation();
                    // "voz" defaults to true, so the spoken cue plays unless the user turned it
                    // off.
                    if (sharedPref.getBoolean("voz", true)) {
                        final String sReady = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sReady);
                    }
                    // Pausing only sets the flag. The timer cancels on its next tick and
                    // timeRemaining keeps its last value for continue.
                    isPaused = true;

                }
            });

            ImageView back = (ImageView) findViewById(R.id.left);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    // Both flags stop the running timer and keep its onFinish from also starting
                    // Pause_3 while this activity finishes.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        final String sReady = getResources().getString(R.string.pausa);
                        final String name = ejercicioName;
                        ttsManager.initQueue(sReady + name);
                    }
                    // Going back leads to Pause_2 with no transition, and finishing removes this
                    // screen from the back stack.
                    Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView next = (ImageView) findViewById(R.id.right);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "next" button leads to the same Pause_3 screen the timer reaches at
                    // zero. Back goes to Pause_2 instead.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        final String sReady = getResources().getString(R.string.pausa);
                        final String text = ejercicioNext;
                        ttsManager.initQueue(sReady + text);
                    }
                    Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            //configuro los botones
            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Close opens the exit confirmation and pauses the workout; the dialog shows
                    // itself on construction.
                    new DialogCerrarRutina(MainActivity2.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }

            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Shares a plain-text link through the system chooser. The workout stays
                    // paused after returning.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String APP_DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, APP_DOWNLOAD_LINK);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                }
            });

            progressBar = findViewById(R.id.progressBar);
            // Rotating 180 degrees flips the fill direction, so the shrinking progress value
            // drains from the opposite end.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            // The speech engine is created before the first timer starts, so onCountdownFinish and
            // the button handlers can speak.
            ttsManager.init(this);
            // Duración del contador en milisegundos
            countdown(duration * 1000);

            // Inicializar el anuncio intersticial
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // poner el unit ID del anuncio intersticial generado en la consola de AdMob.
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            mInterstitialAd.isLoaded();

            // agregar un escuchador al anuncio interticial
            mInterstitialAd.setAdListener(new AdListener() {
                // Requesting a new ad after each close keeps one ready for the next exit.
                @Override
                public void onAdClosed() {
                    // Cuando el anuncio es cerrado, solicitamos uno nuevo
                    requestNewInterstitial();
                }
            });

            // solicitar un nuevo anuncio intersticial
            requestNewInterstitial();

        }

    /**
     * Exit confirmation, built and shown entirely in its constructor. The close and continue
     * buttons only dismiss it, so the workout stays paused until continue on the main screen is
     * pressed.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog like the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    mInterstitialAd.show();
                    // This starts the exercise list screen and then finishes this activity. The
                    // dialog is dismissed here. isCanceled stops the running timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override
    public void onBackPressed()
    {
        // The back key does not leave directly; it opens the exit confirmation and pauses.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again. The timer is not
        // touched and stays paused until continue.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * The parameter hides the duration field. Inside the timer the field is reached through
     * MainActivity2.this.duration, which is in seconds, while this parameter is in milliseconds.
     */
    private void countdown(final long duration) {

        // Cancelling first means only the newest timer writes to the counter, the bar and
        // timeRemaining.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer runs for the given milliseconds with 100 as its tick interval argument; for
        // the first run that is 20,000 ms.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops itself on its next tick, so a pause can lag up
                // to one 100 ms tick; onFinish returns at once for it. Continue and onDestroy
                // cancel it through countDownTimer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19,950 ms shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With 20 seconds the divisor is 200, so 15,000 ms left gives a progress of 75
                    // and 500 ms gives 2.
                    int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time for later resumption
                } else {
                    cancel(); // Cancel the original timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // The guard stops a paused or canceled timer from opening Pause_3 a second time
                // after an arrow already left the screen.
                if (isPaused || isCanceled) return;
                // Acción a realizar cuando el contador llega a cero
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Runs when the timer expires. It plays the whistle and the spoken cue depending on the "pito"
     * and "voz" preferences, both on by default, then replaces this screen with Pause_3. The
     * transition is off so the swap looks seamless.
     */
    private void onCountdownFinish() {

        // Only the bar is cleared. timeRemaining is left unchanged because this activity finishes
        // right after.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String sReady = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(sReady + next);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device. Both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed () {
            }

            @Override
            public void onAdLoaded () {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause, so its ad refresh stops while the
        // screen is hidden.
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
        // Cancelling here stops any timer still ticking, including one left after finish, so it
        // cannot update destroyed views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

        /**
         * Uses the same test-device setting as the banner. It is called once at startup and again
         * after every interstitial close.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }
