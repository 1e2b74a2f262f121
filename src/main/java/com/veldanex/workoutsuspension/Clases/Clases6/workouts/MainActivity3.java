/*
 * Drives one 40-second exercise through state shared by every handler: the isPaused and isCanceled
 * flags, the current timer and timeRemaining. Pausing controls only set isPaused. The running
 * timer sees the flag on its next tick, cancels itself and leaves timeRemaining at the last value
 * it wrote. The play control then builds a new timer from that saved value, so a resume continues
 * from the last active tick. Navigation controls also set isCanceled, which keeps both the tick
 * and finish handlers from acting while the screen is being left. The close button and the back
 * key both open DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.Clases.Clases6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.DialogInfoClases6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise of the class 6 sequence with a countdown, progress bar, looping GIF and
 * optional voice cues. Left opens Pause_3, right or the end of the countdown opens Pause_4, and
 * this screen is finished in both cases.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so ad requests from that
     * device are flagged as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step images from the shared layout; onCreate looks up and hides only ejer11 to ejer15.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Exercise length in seconds, set to 40 in onCreate. It sets the length of the first timer and
     * is the base of the divisor for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted. Each tick reads it and cancels the timer while it is
     * set, and the play control acts only when it is set.
     */
    private boolean isPaused = false;
    /**
     * The timer now in use; the play control cancels and replaces it, and onDestroy cancels
     * whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen, so that a tick or finish callback still pending on the
     * old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while active. It starts at 0, is written only
     * in onTick, and is read by the play control as the length of the new timer.
     */
    private long timeRemaining = 0;

    /**
     * The name, description, GIF and video are sent to the detail screen; the name is spoken by
     * the left control, and the next name by the right control and at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Per-exercise data; everything below uses these fields rather than literals.
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext = getResources().getString(R.string.z11);

        // Hides the ejer11 to ejer15 images in the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream;
        // An IOException is swallowed, leaving the view without a GIF while the timer and controls
        // work as usual.
        try {
            inputStream = getAssets().open(ejercicioGif);
        // Reads the whole asset into memory. The local array shadows the field of the same name,
        // so the field still holds the asset file name later sent to the detail screen.
        byte[] ejercicioGif = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(ejercicioGif);
        gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise fields, captured by the info listener and sent as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The view looked up is the one with id ejer3, whatever the local name says.
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer3);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the detail screen only sets the flag. The countdown stops at its next
                // tick and stays stopped after returning, until the play control is pressed,
                // because onStart restarts only the GIF.
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the same way as the info row before showing the info dialog.
                isPaused = true;

                new DialogInfoClases6NoEquip(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores presses while the countdown is running, so a running timer is never
                // restarted from a stale timeRemaining.
                if (!isPaused) return;

                // Starts a fresh timer from the saved time, after cancelling the previous timer.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milliseconds = timeRemaining;

                // The old timer may not have ticked since the pause, so it is cancelled here to
                // keep only one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved time in 100 ms steps, with the same tick and finish
                // logic as the first timer built at the end of onCreate.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400. So 40000 ms gives 100, 20000 ms
                            // gives 50, and anything under 400 ms gives 0: the value is the
                            // percentage of time left.
                            int d = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(d);
                            timeRemaining = millisUntilFinished; // Guardamos el tiempo restante
                        } else {
                            // Stops this timer once a pause or exit is seen, leaving timeRemaining
                            // at the last active tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or exit must not open Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on by default when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags stop the current timer at its next tick and block its finish handler.
                // finish() by itself does not cancel the timer, which onDestroy does later.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The two strings are joined with nothing between them.
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same as the left button, but it moves on to Pause_4 and announces the next
                // exercise instead of this one.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor. The countdown stays
                // paused if the dialog is dismissed.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses like the other controls before handing off to the system share chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Must be assigned before the first timer starts at the end of onCreate, because onTick
        // writes to it and to textView; the listeners above only use them later, on click.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the fill shrinks from the opposite end as the percentage drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created before onCreate returns, so it exists before any listener can fire. Every voice
        // cue goes through initQueue on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int, 40 * 1000 = 40000, before it is widened to long.
        long milliseconds = duration * 1000;
        // The screen's first timer, started as onCreate ends; the play control later replaces it.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int d = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(d);
                    timeRemaining = millisUntilFinished; // Guardamos el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, even while isPaused keeps
        // the countdown stopped.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never leaves the screen by itself; it pauses and
        // asks through the dialog.
        new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when a timer runs out without being cancelled. It plays the whistle if "pito" is
     * on, speaks the next exercise if "voz" is on, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick can leave a small value; 450 ms gives 450 / 400
        // = 1.
        progressBar.setProgress(0);
        // The whistle is on by default when "pito" has never been stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        // Like the right control, this moves on to Pause_4 and finishes the screen so it is not
        // left on the back stack.
        Intent intent3 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent3);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        // Both callbacks do nothing.
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity lifecycle to the banner, as AdView expects.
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
        // Cancels the current timer for any way the screen ends, including the back-stack paths
        // that never set the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Mensaje al tratar de salir de la rutina
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the exit confirmation; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // Dialog without title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelar on touch other place
            dialog.setCancelable(true);
            // Transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Setting Dialog Layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Cerrar Button
            ImageView dialog_ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Salir Button
            Button dialog_ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continuar Button
            Button dialog_ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The cross and Continuar only dismiss, so isPaused stays true and the user resumes
            // with the play control.
            dialog_ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog_ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the paused timer for good before returning to the class screen. The
                    // dialog is then dismissed and this activity finishes.
                    isCanceled = true;

                    // The class screen is started before this activity finishes, so it takes its
                    // place.
                    Intent volverClase = new Intent(getApplicationContext(), Clase6Activity.class);
                    startActivity(volverClase);
                    dialog.dismiss();
                    finish();
                }
            });

            dialog_ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
