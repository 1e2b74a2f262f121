/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's title, its GIF and a
 * 40-second countdown with a progress bar and spoken cues. When time runs out or the user skips
 * forward it moves on to Pause_6, and stepping back goes to Pause_5. Every control drives the
 * countdown through two shared flags, isPaused and isCanceled, which each timer callback checks,
 * so a running timer stops itself on its next tick instead of being cancelled by the button.
 * timeRemaining is rewritten on every tick and seeds the fresh timer that the continue button
 * builds, while the "voz" and "pito" preferences, both treated as on when unset, gate speech and
 * the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * These strings are set once in onCreate. The detail screen gets them through final copies,
     * and ejercicioNext is the name spoken when the screen advances.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. The first timer's length (duration*1000 ms) and the progress
     * scaling in both tick handlers are derived from it, and the scaling divides by it, so it must
     * not be zero.
     */
    private int duration;
    /**
     * Read on every tick. Once true, the running timer cancels itself and its onFinish does
     * nothing, so the screen stays put until the continue button builds a new timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Like isPaused, it makes the next tick cancel the timer and makes onFinish return early. It
     * is set when leaving through the arrows or the exit dialog, and continue clears both flags.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran, and the length given to the timer that
     * continue creates. It stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts at its
        // next tick and stays halted until continue is tapped. The dialog object is created only
        // for its constructor's effect.
        info.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 dialogInfo = new DialogInfoClases6Nivel2Entreno15(MainActivity5.this);
            }
        });

        // The current exercise and the next one are fixed resource strings. The GIF is an asset
        // file name, and the video value is passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView Gifimage = (ImageView) findViewById(R.id.image);
        Gifimage.setImageResource(R.drawable.clases_06);

        TextView textTitle = (TextView) findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view. If the
            // asset cannot be opened, the IOException is ignored and the view is left without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies are needed because the anonymous detail-screen listener below captures
        // them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //resource de los ejercicios que se usen
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClases = (LinearLayout) findViewById(R.id.info);
        infoClases.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Nothing restarts it on return,
                // so the user has to tap continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Preferences are read at each use rather than cached, so a changed "voz" or "pito" value
        // applies from the next read.
        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
        // This gives 40 seconds, so the first timer below runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Continue acts only while paused, so tapping it during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before a new one starts from timeRemaining with a
                // 100 ms tick, so only one timer drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds; for example, 12750 ms left displays 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a 0–100 range for this duration: 40000
                            // / (40*10) = 100 at the start, and 20000 / 400 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored so that a later continue resumes from this point rather than
                            // from the full 40 seconds.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Countdown is paused or canceled. Stop the timer.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled ends without advancing to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        // pausar ejercicio y ponerlo en marcha de nuevo.
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Pause only stops the GIF and raises the flag. The timer keeps running until its
                // next onTick sees isPaused and cancels itself, and timeRemaining keeps the last
                // tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        // Retroceder de ejercicio
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are set before leaving so the running timer never reaches
                // onCountdownFinish after the jump back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String s1  = ejercicioName;
                    // The spoken text is the pause cue joined directly to this exercise's own
                    // name, with no separator added.
                    ttsManager.initQueue(s+s1);
                }

                Intent pause_ = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pause_);
                // Switches to Pause_5 with no transition animation and finishes this screen, so it
                // is not left on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // saltar al siguiente ejercicio de ejercicio
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Flags are set first so the running countdown stops itself on its next tick and
                // never reaches onCountdownFinish, which would open Pause_6 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // This is the same cue onCountdownFinish gives: the pause string followed by
                    // the next exercise's name.
                    String s = getResources().getString(R.string.pausa);
                    String s1  = ejercicioNext;
                    ttsManager.initQueue(s+s1);
                }

                // Leaves for Pause_6 exactly as a finished countdown does.
                Intent rutina = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // DialogCerrar
        ImageView ButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        ButtonCerrar.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                @SuppressWarnings("unused")
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina( MainActivity5.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById( R.id.buttonShare );
        share.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, then sends a fixed plain-text app link
                // through the system chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.putExtra( Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                sendIntent.setType( "text/plain" );
                startActivity( Intent.createChooser( sendIntent, "Share with" ) );
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills from the opposite side to its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Every spoken cue in this screen goes through this one TTS manager, created here inside
        // onCreate before any click listener can run.
        ttsManager.init(MainActivity5.this);

        int value = duration*1000;
        //Y con esto creamos nuestro CountDown
        //El primer argumento indica la cantidad de milisegundos, así que multiplicamos los segundos por 1000 para convertirlos a milisegundos
        //El segundo argumento es la cantidad de milisegundos que esperará hasta ejecutar el método onTick()

        countDownTimer = new CountDownTimer(value, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is the same tick logic as the continue button's timer, so a change to one
                // should be made to both.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Countdown is paused or canceled. Stop the timer.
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
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts whenever the screen becomes visible, whatever
        // isPaused holds, and stops when the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never leaves the screen by itself. Like the close
     * button, it opens the exit dialog and pauses.
     */
    public void onBackPressed() {
        @SuppressWarnings("unused")
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina( MainActivity5.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: it clears the bar, plays the whistle and speaks the
     * next exercise, each only if its preference is on, then replaces this screen with Pause_6.
     * The "pito" and "voz" preferences are treated as on when they have not been set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String s1  = ejercicioNext;
            ttsManager.initQueue(s+s1);
        }
        Intent pause_ = new Intent(MainActivity5.this, Pause_6.class);
        // Finishing after starting Pause_6 keeps this exercise screen off the back stack behind
        // the pause screen.
        startActivity(pause_);
        overridePendingTransition(0, 0);
        finish();
    }

    /*
      Bottom Banner
   */

    private void setUpBottomBanner() {

        // Every request carries the test device id. Both listener callbacks are empty, so ad load
        // and close events change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /*
      Pause mAdView
    */

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Only the banner follows pause and resume here. The countdown is not touched, so it keeps
        // running while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further timer callbacks from updating views or starting Pause_6
        // once the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //  DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog inside the constructor, so creating an instance is
         * enough. The close icon and the continue button only dismiss it, and neither restarts the
         * countdown, which stays paused until the screen's own continue button is used.
         */
        private DialogCerrarRutina(Context pContext) {

            final Dialog dialog = new Dialog( pContext );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable ( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById( R.id.buttonCerrar );
            Button exit = dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar );

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener( new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // isCanceled stops the timer for good. finishAffinity closes this activity and
                    // those below it in the task that share its affinity, so the workout's
                    // overview screen starts without the exercise chain behind it.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
