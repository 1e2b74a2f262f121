/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF, and opens MainActivity7 when the time runs out. The timer is steered through shared
 * flags: the pause, info, share and close actions set isPaused, the running CountDownTimer sees it
 * on its next tick and cancels itself, and the continue button builds a fresh timer from
 * timeRemaining. The skip arrows set both flags and jump to MainActivity6 or MainActivity7, and
 * the close dialog can leave for Clase5Nivel3Entreno2. Whistle and spoken cues depend on the
 * "pito" and "voz" preferences, and lifecycle callbacks are passed on to the GIF view and the ad
 * banner.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Full countdown length in seconds; it is also the divisor for progress, so a resumed timer
     * still draws the bar against the whole rest period.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private TTSManager ttsManager = null;
    /**
     * Read by every tick and finish callback of both timers; setting it true stops the countdown
     * on the next tick rather than at once.
     */
    private boolean isPaused = false; // flag to indicate whether the countdown timer is paused or not
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip arrows and the dialog's exit button so that a timer still running after the
     * screen is left neither ticks on nor fires its finish actions.
     */
    private boolean isCanceled = false;
    /**
     * Holds the value from the last tick, so after a pause it can lag the real remaining time by
     * up to one 100 ms tick interval.
     */
    private long timeRemaining = 0; // time remaining in milliseconds when the countdown timer is paused

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Portrait
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Pausing here stops only the GIF and the countdown; the dialog itself does not
                // resume them, and only the continue button restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno2(Pause_7.this);


            }
        });

        // ejercicio0Name is spoken when the left arrow goes back; ejercicioName is the exercise
        // shown here and announced when the rest ends.
        ejercicio0Name = getResources().getString(com.veldanex.workoutsuspension.R.string.trx_04);
        ejercicioName = getResources().getString(com.veldanex.workoutsuspension.R.string.trx_05);
        ejercicioDesc = getResources().getString(com.veldanex.workoutsuspension.R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for GifImageView; if the file cannot be read the
        // exception is swallowed and the screen carries on without an animation.
        try {
            // Get input stream
            InputStream stream = getAssets().open(ejercicioGif);
            // Get the bytes from the input stream
            byte[] bytes = IOUtils.toByteArray(stream);
            // Set the bytes for the GifImageView
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // If ".gif" is not found.
        }


        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(com.veldanex.workoutsuspension.R.drawable.clases_b_05);


        // Local copies of the exercise fields that the info listener sends to DetailActivityClases
        // under the keys titulo, desc, gif and video.
        final String tituloG = ejercicioName;
        final String descG = ejercicioDesc;
        final String gifG = ejercicioGif;
        final String videoG = ejercicioVideo;

        LinearLayout lila = (LinearLayout) findViewById(R.id.info);
        lila.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving for the detail screen pauses the rest; the countdown stays stopped on
                // return until continue is pressed, even though onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                // Start DetailActivity
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloG);
                intent.putExtra("desc", descG);
                intent.putExtra("gif", gifG);
                intent.putExtra("video", videoG);

                startActivity(intent);


            }
        });

        // The shared layout has more indicator slots than this routine uses; ejer11 through ejer15
        // are removed from the layout with GONE.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the timer below runs 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction to its default
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Create a reference of the class TTSManager in order to play the sounds through out the application.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel(); // cancel the countdown timer if the activity is paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and the last ticks approach 0; the bar goes from full to empty over the
                    // rest period.
                    int current = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(current);
                    timeRemaining = millisUntilFinished; // update the remaining time when it changes
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out after a pause or a skip must not play the whistle or open
                // MainActivity7 a second time.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so Back
                // from MainActivity7 does not come back to this rest screen.
                finishAffinity();

            }

        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused at the same time, so the rest
                // does not run out while the user decides.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so the rest does not end while the chooser is open;
                // the shared text is a fixed store link.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused; pressing it while the countdown runs would otherwise
                // start a second timer next to the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read into a local before the old timer is cancelled, so the new timer starts
                // from the last shown value and not from the full duration.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer has usually cancelled itself already on seeing isPaused;
                    // cancelling again makes sure that only the new instance ticks.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic with a shorter start time; a
                // change to either copy has to be made in both.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // cancel the countdown timer if the activity is paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 40 seconds here, so a timer resumed at
                            // 12000 ms draws 12000 / 400 = 30 and the bar carries on from where it
                            // stopped.
                            int current = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished; // update the remaining time when it changes
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the info and share actions, this pause also announces itself with the
                // sn_pause string when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself and its finish call
                // return early, so this screen does not also open MainActivity7.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    // Going back announces the previous exercise (trx_04) before MainActivity6
                    // opens.
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen leaves the back
                // stack, unlike when the timer ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward leads to the same screen as the end of the countdown, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the timer is handled
        // separately through isPaused.
        gifImageView.startAnimation();


    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it pauses the rest and asks for confirmation
        // through the close dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all a caller
     * does; its buttons change the outer activity's isCanceled and lifecycle.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close and
            // continue buttons, leaving the rest paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled before finishing, so its finish call cannot
                    // start MainActivity7 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Built from the application context; the routine screen Clase5Nivel3Entreno2
                    // opens while this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class);
                    startActivity(intent);

                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks are
     * empty and react to no ad event.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity, and the null checks guard
        // the callbacks in case the view was not found.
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
        // Stops the countdown when the activity is destroyed, so no later tick or finish call
        // reaches views that no longer exist.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }

}
