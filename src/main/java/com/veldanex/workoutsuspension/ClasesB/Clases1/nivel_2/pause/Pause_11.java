/*
 * Runs a 55-second countdown for one exercise step of a guided routine. The screen shows an
 * animated GIF read from assets, a seconds readout and a reversed progress bar, then opens
 * MainActivity11 when time runs out. Several handlers coordinate with the running timer only
 * through the shared flags isPaused and isCanceled. Handlers that pause set isPaused, and the
 * timer cancels itself on its next tick. The continue handler builds a new timer from
 * timeRemaining, the last value a tick stored. Whistle and spoken cues depend on the "pito" and
 * "voz" preferences, each read with a default of true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.DialogInfoClases1Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice each time setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Names ejercicio0Name and ejercicioName are spoken on navigation. ejercicioName also titles
     * the screen and is sent to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Whole seconds of countdown. It is also the divisor that turns remaining milliseconds into a
     * 0 to 100 progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick and at finish. Once true, the running timer cancels itself and only
     * the continue handler starts a new one.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left, right or Salir buttons, so a pending finish cannot also
     * launch MainActivity11.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById (R.id.buttonInfoClases);
        buttonInfo.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Opening the info dialog pauses the countdown. Nothing here resumes it, so the
                // user has to press continue.
                gifImageView.stopAnimation ();
                isPaused = true;
                DialogInfoClases1Nivel2 dialogInfo = new DialogInfoClases1Nivel2 (Pause_11.this);
            }
        });

        ejercicio0Name = getResources ().getString (R.string.trx_08);
        ejercicioName = getResources ().getString (R.string.trx_09);
        ejercicioDesc = getResources ().getString (R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView tituloRutina = findViewById (R.id.titulo);
        tituloRutina.setText (ejercicioName);

        gifImageView = findViewById (R.id.gifImageView);
        InputStream gifInputStream = null;
        // Reads the whole asset into memory because setBytes takes a byte array. If the asset
        // cannot be opened, the exception is ignored and the view shows nothing.
        try {
            gifInputStream = getAssets ().open (ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray (gifInputStream);
            gifImageView.setBytes (gifBytes);
            gifImageView.startAnimation ();
        } catch (IOException e) {
        }

        ImageView ejer11 = (ImageView)findViewById (R.id.ejer11);
        ejer11.setImageResource (R.drawable.ic_ejercicios);
        ejer11.setColorFilter (ContextCompat.getColor (getApplicationContext (), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageOmitir = (ImageView)findViewById (R.id.image);
        imageOmitir.setImageResource (R.drawable.clases_b_01);

        LinearLayout info = findViewById (R.id.info);
        // Copies the current field values into finals that the click listener captures, so the
        // detail intent sends the values set just above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        info.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;
                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video". The countdown stays paused while it is open.
                Intent intentExercise = new Intent (Pause_11.this, DetailActivityClases.class);

                intentExercise.putExtra ("titulo", title);
                intentExercise.putExtra ("desc", description);
                intentExercise.putExtra ("gif", gif);
                intentExercise.putExtra ("video", video);

                startActivity (intentExercise);
            }

        });

        mBottomBanner = findViewById (R.id.av_bottom_banner);
        setUpBottomBanner ();

        TextView textTimer = findViewById (R.id.textPausa);
        textTimer.setText (R.string.preparate);

        // Preferences are read each time a cue could play, so a changed "pito" or "voz" setting
        // applies from the next read.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (Pause_11.this);

        duration = Integer.parseInt ("55");

        progressBar = findViewById (R.id.progressBar);
        // Rotating the bar 180 degrees makes its fill shrink from the opposite end as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation (180);
        textView = findViewById (R.id.timer);

        // Created once here. Every spoken cue on this screen goes through this one instance.
        ttsManager = new TTSManager ();
        ttsManager.init (this);

        // With duration at 55, this gives 55000 ms for the first timer.
        long dur = duration * 1000;

        // Uses a 100 ms interval argument, so the readout and bar move more often than once per
        // second.
        countDownTimer = new CountDownTimer (dur, 100) {
            @Override
            public void onTick (long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 54900 ms shows as "54".
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // Gives a percentage of the full duration. For example, 27500 / (55 * 10) =
                    // 50, and the full 55000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    // Saved only while running, so a resume continues from the last shown value
                    // instead of restarting.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside the tick is how a pause or navigation actually halts
                    // this timer.
                    this.cancel ();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned timer from playing cues or navigating if it still
                // reaches its end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean ("pito", true)) {
                    SoundPool.playWhistle (getApplicationContext ());
                }

                if (sharedPref.getBoolean ("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue (text);
                }
                progressBar.setProgress (0);
                // Removing the transition animation and calling finishAffinity closes this
                // activity along with those below it in the task. Back from MainActivity11
                // therefore does not return here.
                Intent intent = new Intent (Pause_11.this, MainActivity11.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                finishAffinity ();
            }
        }.start ();

        ImageView cerrarRutina = (ImageView)findViewById (R.id.buttonClose);

        cerrarRutina.setOnClickListener (new View.OnClickListener (){
            @Override
            public void onClick(View v)
            {
                // Constructing the dialog shows it at once. Its continue button only dismisses it,
                // so the countdown stays paused afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_11.this);
                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        ImageView buttonFeedback = (ImageView)findViewById (R.id.buttonShare);
        buttonFeedback.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown while the chooser is open.
                Intent sendIntent = new Intent ();
                sendIntent.setAction (Intent.ACTION_SEND);
                sendIntent.putExtra (Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType ("text/plain");

                startActivity (Intent.createChooser (sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById (R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener (){
            @Override
            public void onClick(View v)
            {
                if (sharedPref.getBoolean ("voz", true)){
                    String text = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (text);
                }
                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;

                // Resumes from the remaining time. If continue is pressed before any tick has run,
                // this is 0 and the new timer starts with zero length.
                long dur = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once and both
                // launching MainActivity11.
                if (countDownTimer != null) {
                    countDownTimer.cancel ();
                }
                // Repeats the first timer's tick and finish logic, so any change to one has to be
                // made in both.
                countDownTimer = new CountDownTimer (dur, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar carries on from where
                            // it stopped. For example, 20000 ms left gives 20000 / 550 = 36.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel ();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext ());
                        if (sharedPref.getBoolean ("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue (text);
                        }
                        progressBar.setProgress (0);
                        Intent intent = new Intent (Pause_11.this, MainActivity11.class);
                        startActivity (intent);
                        overridePendingTransition (0, 0);
                        finishAffinity ();
                    }
                }.start ();

            }
        });

        ImageView pausa = findViewById (R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener (){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation ();
                // The timer notices this flag on its next tick and cancels itself. The remaining
                // time stays in timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean ("voz", true)){
                    String text = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (text);
                }
            }
        });

        ImageView anterior = findViewById (R.id.left);
        anterior.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Setting both flags makes any pending tick cancel and any pending finish return
                // early before this screen hands over.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue (text);
                }
                Intent intent = new Intent (Pause_11.this, MainActivity10.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // Uses finish rather than finishAffinity, so earlier activities in the task stay
                // on the back stack.
                finish ();
            }
        });

        ImageView siguiente = findViewById (R.id.right);
        siguiente.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Skipping ahead opens MainActivity11 at once, announces ejercicioName, and stops
                // this timer through the flags.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue (text);
                }
                Intent intent = new Intent (Pause_11.this, MainActivity11.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                finish ();
            }
        });

    }

    /**
     * The GIF animation follows visibility here. The countdown is not touched by start or stop.
     */
    @Override
    protected void onStart(){
        super.onStart ();
        gifImageView.startAnimation ();
    }

    @Override
    protected void onStop(){
        super.onStop ();
        gifImageView.stopAnimation ();
    }

    /**
     * Replaces the default back behavior with the close dialog and pauses the countdown until
     * continue is pressed.
     */
    @Override
    public void onBackPressed (){
        DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_11.this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. No reference is kept, and its buttons act
     * on the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable (true);
            // The transparent window background lets the layout's own shape and margins show
            // instead of the default dialog frame.
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            buttonCerrar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dialog.dismiss ();
                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // isCanceled is set before finishing so that any timer callback still queued
                    // does nothing once the routine is abandoned.
                    isCanceled = true;
                    dialog.dismiss ();
                    finish ();
                    startActivity (new Intent (getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dialog.dismiss ();
                }
            });

            dialog.show ();
        }
    }

    /**
     * Loads the bottom banner with a request that lists the test device. The listener callbacks
     * are left empty.
     */
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();

        mBottomBanner.loadAd (adRequest);
        mBottomBanner.setAdListener (new AdListener () {
            public void onAdLoaded () {
            }

            public void onAdClosed () {
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume ();

        // The null check covers the case where the banner view was never found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }

    @Override
    public void onPause () {
        super.onPause ();

        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel ();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

}
