/*
 * Runs one timed exercise of a suspension-training routine. It shows the exercise's GIF and title,
 * counts 40 seconds down on a text label and a progress bar, and at zero whistles, speaks the next
 * exercise's name and hands over to Pause_6. The timer is never stopped directly: isPaused and
 * isCanceled are checked on every tick, and the running timer cancels itself when either is set.
 * timeRemaining keeps the last running value, so the continue button can start a fresh timer from
 * there. Left and right jump to Pause_5 or Pause_6. The close button and the back key open a
 * confirmation dialog that can quit to Clase6Nivel2Entreno15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10), so 40 gives 40000 ms and a divisor of 400.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the left/right buttons. The running timer checks
     * it on each tick and cancels itself, and continuar does nothing unless it is true.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting; continuar replaces it with a new one and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise by left, right or quitting from the dialog. Like isPaused it
     * stops ticks, and it also keeps onFinish from moving to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts from this value. It
     * stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        final ImageView botonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the info dialog opens, so the countdown
                // halts at its next tick while the dialog is showing.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(MainActivity5.this);
            }
        });

        // Name and description both read the same string resource. ejercicioNext is the name
        // spoken when moving on to the next screen.
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from the app's assets as raw bytes. If the asset cannot be opened, the
        // IOException is ignored and the view is left without an animation.
        try {
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies can be captured by the anonymous listener below, which passes them as
        // extras to DetailActivityClases.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerImage = (ImageView) findViewById(R.id.ejer5);
        ejerImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejerInfo = (LinearLayout) findViewById(R.id.info);
        ejerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity5.this.startActivity(myIntent);
            }
        });

        // Preferences read later: "voz" gates speech and "pito" gates the whistle, each treated as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, the exercise length in seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming only works from a paused state, so pressing continue while the timer
                // runs cannot start a second timer on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer may still be live if continue comes within a tick of pausing,
                // because it only cancels itself on its next tick. Cancelling it here keeps two
                // timers from counting at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds, truncated: 39999 ms displays 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a share of the full length on a 0–100 scale. With
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if isPaused or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not move the routine
                        // on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // Announces the resume by voice when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechString);
                }
            }
        });

        final ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only flags the pause. The running timer notices on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speechString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechString);
                }
                isPaused = true;
            }
        });


        final ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops and its onFinish cannot also open
                // Pause_6 after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechString1 = getResources().getString(R.string.pausa);
                    String speechString2 = ejercicioName;
                    // Speaks the pausa string directly followed by the current exercise's name.
                    ttsManager.initQueue(speechString1 + speechString2);
                }
                // Going back opens Pause_5 and going forward opens Pause_6. Both calls finish this
                // activity, so it is not kept on the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechString1 = getResources().getString(R.string.pausa);
                    String speechString2 = ejercicioNext;
                    // Speaks the next exercise's name, the same announcement a completed countdown
                    // makes.
                    ttsManager.initQueue(speechString1 + speechString2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The pause flag keeps the timer
                // halted while the dialog is open, and dismissing it leaves the timer paused until
                // continuar is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text message through the system share chooser, with the exercise
                // paused while the chooser is up.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar 180 degrees mirrors its fill direction, since progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms, the starting value the first tick counts down from.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if isPaused or isCanceled is true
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
        // The GIF follows visibility: it restarts on every start, even if the exercise is still
        // paused, and stops on stop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Super is not called, so back never leaves the activity directly. It opens the quit
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when a countdown reaches zero. It empties the bar, plays the whistle unless "pito" is
     * false, announces the next exercise, and moves to Pause_6 without a transition animation.
     */
    private void onCountdownFinish() {

        // Forces the bar fully empty, since the last tick can leave it above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speechString1 = getResources().getString(R.string.pausa);
            String speechString2 = ejercicioNext;
            ttsManager.initQueue(speechString1 + speechString2);
        }
            Intent intent = new Intent(MainActivity5.this, Pause_6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }

    /**
     * Builds and shows the quit-confirmation dialog in its constructor; callers create it only for
     * that effect and keep no reference.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside just dismisses it, as the close and continue
            // buttons do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a late onFinish cannot navigate. finishAffinity
                    // closes the activities of this task before Clase6Nivel2Entreno15 is started
                    // from the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed together with the activity's lifecycle. The
        // null checks guard the case where the banner was not found.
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
        // Cancels the timer so the countdown does not keep running and navigate after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
