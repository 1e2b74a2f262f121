/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF read from the app assets,
 * counts 25 seconds down as a number and a progress bar, and when the count ends plays a whistle,
 * speaks the next exercise and opens a pause screen. The button handlers and the countdown
 * callbacks share the isPaused and isCanceled flags. A handler sets a flag, the timer's next tick
 * cancels itself, and timeRemaining keeps the last ticked value so the continue button can start a
 * fresh timer from there. Pressing close or back opens a confirmation dialog, and a bottom banner
 * ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
   //Timer
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise length in whole seconds. The progress formula divides by duration times ten, so the
     * bar starts at 100 whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every handler that leaves or covers the exercise, and cleared only by the continue
     * button. A running timer cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this stops the countdown for good. Left, right and the exit button in the
     * dialog set it before leaving, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Freezes the animation and pauses the countdown before the info dialog opens over
                // the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity2.this); }
        });

        //Rutina Gif Videos

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif  = "trx_15.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo  = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // GifImageView takes raw bytes, so the whole asset is read into memory first. If
            // opening the asset throws, the exception is dropped and setBytes and startAnimation
            // do not run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
           }

        // Final local copies for the anonymous listener below, holding the values set above.
        final String titu = ejercicioName;
        final String des  = ejercicioDesc;
        final String g    = ejercicioGif;
        final String v    = ejercicioVideo;


        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF asset name and video id under the
                // keys "titulo", "desc", "gif" and "video". This activity is not finished, so the
                // exercise stays paused behind it.
                Intent i = new Intent(MainActivity2.this , DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i); }
        });

        (findViewById(R.id.ejer9)).setVisibility(View.GONE);
        (findViewById(R.id.ejer10)).setVisibility(View.GONE);
        (findViewById(R.id.ejer11)).setVisibility(View.GONE);
        (findViewById(R.id.ejer12)).setVisibility(View.GONE);
        (findViewById(R.id.ejer13)).setVisibility(View.GONE);
        (findViewById(R.id.ejer14)).setVisibility(View.GONE);
        (findViewById(R.id.ejer15)).setVisibility(View.GONE);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Timer*/
        duration = (Integer.parseInt("25"));

        // The banner view must be looked up before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /** Boton Continuar **/
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Does nothing unless the exercise is paused, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a new timer because the old one has cancelled itself. It starts from
                // timeRemaining, so 12,400 ms left at the pause resumes at 12,400 ms and shows
                // "12".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250. 25,000 ms gives 100, 12,500
                            // gives 50 and 249 gives 0, so the bar falls from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Runs on the first tick after a pause or cancel. timeRemaining is
                            // left untouched, so it keeps the value from the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If the timer still reaches its end while paused or canceled, this
                        // returns instead of moving on to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz",true)) {
                    final String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto); }
            }
        });

        /** Boton Pausar **/
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto); }

                // The timer is not cancelled here. It cancels itself on its next tick, at most
                // about 100 ms later.
                isPaused = true; }
        });

        /** Boton Pausar Izquierda **/
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Setting both flags makes any pending tick cancel the timer and any onFinish
                // return, so the countdown cannot also navigate after this handler.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String ejercicioName = MainActivity2.this.ejercicioName;
                    ttsManager.initQueue(texto + ejercicioName); }

                // The transition animation is suppressed and this activity finishes, so it is not
                // left on the back stack under Pause_2.
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish(); }
        });

        /** Boton Pausar Derecha **/
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Same as the left button, but it announces the next exercise and opens Pause_3,
                // the same screen the countdown opens when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.pausa);
                    final String ejercicioNext = MainActivity2.this.ejercicioNext;
                    ttsManager.initQueue(texto + ejercicioNext); }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish(); }
        });

        /** Boton Cerrar Rutina **/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens the dialog and pauses. If the dialog is dismissed without exiting,
                // isPaused stays true and the user must press continue.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true; }
        });

        /** Boton Compartir **/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser. The exercise
                // stays paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with")); }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar el texto a voz
        ttsManager = new TTSManager();
        // Initialised before the countdown starts, because onCountdownFinish and the button
        // handlers queue speech through it.
        ttsManager.init(this);

        // 25 seconds become 25,000 ms, ticked every 100 ms.
        long milliseconds = duration * 1000;

        // Started last, after textView and progressBar are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Restarts the animation on every start, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call the default handler, so back never closes the screen directly. It asks for
     * confirmation and pauses the exercise instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. Callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close icon does,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog. They do not
                    // resume the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown permanently before this activity goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the activities below it in the task, then starts
                    // Clase6Nivel2Entreno8 from the application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class)); }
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
     * Runs only from an onFinish that saw neither flag set, so it runs at most once per activity.
     */
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left it above 0. A final tick at 249 ms,
        // for example, shows 0 but one at 300 ms shows 1.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz", true)) {
            final String texto = getResources().getString(R.string.pausa);
            final String ejercicioNext = MainActivity2.this.ejercicioNext;
            ttsManager.initQueue(texto + ejercicioNext); }

        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back on the pause screen does
        // not return to a finished countdown.
        finish(); }

    private void setUpBottomBanner() {
        // The device id is registered as a test device, so that device receives test ads.
        AdRequest request1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is checked for null in case the layout lookup found no view with that id.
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
        // Cancelling here keeps a running timer from calling back into this activity's views after
        // it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
