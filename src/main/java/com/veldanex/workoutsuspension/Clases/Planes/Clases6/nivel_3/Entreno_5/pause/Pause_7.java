/*
 * Runs a 55-second rest countdown that ends by announcing and opening the next exercise screen,
 * while showing that exercise's title, looping GIF and an ad banner. Pausing is cooperative:
 * buttons and dialogs only set the isPaused or isCanceled flags, and the running CountDownTimer
 * checks them on its next 100 ms tick, cancels itself, and leaves timeRemaining holding the last
 * value it showed. The play button is the only path that clears the flags and builds a fresh timer
 * from timeRemaining. Arrow buttons jump to the previous or next exercise screen, and the close
 * dialog can leave for the workout's plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the seventh exercise of this workout: it counts down, then opens
 * MainActivity7. All timers here stop themselves on their next tick once isPaused or isCanceled is
 * set.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Rest length in whole seconds; it also scales the progress value, so changing it still keeps
     * the bar running from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Speaks exercise names and cue phrases whenever the "voz" preference is on, which it is by
     * default.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; cleared only by the play button.
     */
    private boolean isPaused = false;
    private CountDownTimer cdt;
    /**
     * Set when leaving the screen for good, so a pending onFinish does not also open the next
     * exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; play restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the rest like the other overlays; the timer stops on its
                // next tick and waits for play.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 dialogInfoClases6Nivel3Entreno5 = new DialogInfoClases6Nivel3Entreno5(Pause_7.this);
            }
        });

        // These five values describe the upcoming exercise and feed the title, GIF, spoken cues
        // and detail screen.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "qWGC6RQJqGk";


        TextView titutlo = findViewById(R.id.titulo);
        titutlo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened, the IOException is
            // swallowed and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the drawn shape of the indicator red, leaving its transparent areas
        // untouched.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;

        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the rest from running out and
                // jumping to the next exercise while it is shown.
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });


        //------------- publi abajo

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //-------------- timer

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 55 here.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 × 1000 = 55000 ms, ticking every 100 ms.
        long millis = duration * 1000;
        cdt = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect; the flags themselves
                // never touch the timer.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division shows whole seconds, truncated: 54950 ms remaining shows
                    // 54.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration × 10 maps the time onto 0–100: 55000/550 = 100 at
                    // start, 27500/550 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved on every displayed tick so a later resume continues from the last
                    // value the user saw.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Checked again here because the flags may have been set after the last tick ran.
                if (isPaused || isCanceled) return;

                // Whistle and spoken exercise name each default to on when the "pito" or "voz"
                // preference has never been saved.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String sn_enough = ejercicioName;
                    ttsManager.initQueue(sn_enough);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from MainActivity7 does not return to this rest
                // screen.
                finishAffinity();
            }
        };
        cdt.start();

        //------------------------------------ CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only pauses; choosing to continue in the dialog leaves the rest paused until
                // play is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------------------------------ COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Sharing pauses too, so the countdown does not finish while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //------------------------------------ PLAY
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot stack a second timer over the
                // running one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded value; for example, pausing at 30000 ms left
                // gives a new 30-second countdown whose bar starts at 30000/550 = 54.
                long millis = timeRemaining;
                if (cdt != null) {
                    // Cancels the old timer in case it has not yet reached the tick that would
                    // cancel it, so only one timer drives the display.
                    cdt.cancel();
                }
                // Same tick and finish logic as the first timer, but progress still divides by the
                // full duration, so the bar continues from where it stopped instead of refilling.
                cdt = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)){
                            String sn_enough = ejercicioName;
                            ttsManager.initQueue(sn_enough);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                cdt.start();
            }
        });

        //------------------------------------ PAUSA
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Unlike the other pausing paths, this one also speaks a pause cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //---------------------- EJERCICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Sets isCanceled as well as isPaused so nothing from the old timer fires after
                // leaving; finish() rather than finishAffinity removes only this screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String sn_anteriorEjercicio = ejercicio0Name;
                    ttsManager.initQueue(sn_anteriorEjercicio);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------- EJERCICIO ADELANTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise, speaking the
                // same name that the natural end would.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String sn_ejercicio = ejercicioName;
                    ttsManager.initQueue(sn_ejercicio);
                }
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //-----

    @Override
    public void onBackPressed(){
        // Back never leaves directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //-----

    @Override
    public void onResume() {
        super.onResume();
        // The banner comes from findViewById in onCreate; the check skips the call if the layout
        // has no such view.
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
        if (cdt != null) {
            // Stops the timer so it cannot tick or open MainActivity7 after the activity is
            // destroyed.
            cdt.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //--------------------------------------- MENSAJE CIERRE DE RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog immediately, so callers only construct it and drop the
         * reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like Cerrar, leaving the rest
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //----
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //----

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //----

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the stopped timer can never open the next
                    // exercise; finish() tears the activity down only after this handler returns,
                    // so the following startActivity still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class);
                    startActivity(intent);
                }
            });

            //----

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; the countdown stays paused until the play button is pressed.
                    dialog.dismiss();

                }

            });

            dialog.show();
        }
    }

}
