/*
 * Runs the rest countdown shown before step 10 of this workout. A 40-second timer drives a
 * reversed progress bar and a whole-seconds label; when it ends, it may whistle and speak the next
 * exercise's name, then opens MainActivity10 and clears the activities behind it. Pausing works
 * through shared flags rather than direct calls: the pause, info, detail, share and close controls
 * set isPaused, the running timer's next tick sees the flag and cancels itself, and Continue
 * builds a fresh timer from the last remembered timeRemaining. The arrows jump at once to
 * MainActivity9 or MainActivity10, and the close dialog's exit returns to Clase6Nivel2Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Set in onCreate before onStart runs, so the onStart and onStop calls always find it
     * assigned.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Used twice: once to build the starting milliseconds and again as the divisor that turns the
     * remaining milliseconds into bar progress.
     */
    private int duration; //Duration of the countdown in seconds
    private TextView textView;
    /*Banner*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /*Banner*/

    /*Get inf from WorkoutsName and details.*/
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /*Get inf from WorkoutsName and details.*/

    private boolean isPaused = false; // Set to true to pause the timer
    /**
     * Replaced by a new instance each time Continue resumes. onDestroy cancels whichever instance
     * the field holds at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the close dialog's exit. Like isPaused, it makes the next tick
     * cancel the timer and makes onFinish return without navigating.
     */
    private boolean isCanceled = false; // Set to true to cancel the timer
    /**
     * Starts at 0 and is written only by ticks that are not paused, so it holds the value from the
     * last visible tick; Continue resumes from it.
     */
    private long timeRemaining = 0; // To keep track of the remaining time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force to portrait mode
        setContentView(R.layout.activity_clase_ejercicio);

        /*Info Dialog*/
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After the info dialog closes, isPaused stays true, so the countdown remains
                // stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(Pause_10.this);
            }
        });
        /*Info Dialog*/

        /*Get inf from WorkoutsName and details.*/
        ejercicio0Name = getResources().getString(R.string.z01);
        // ejercicio0Name matches row 9 of the info dialog (the previous step), and ejercicioName
        // matches row 10 (the coming one). ejercicioVideo is passed unchanged to the detail screen
        // as "video".
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        /*Get inf from WorkoutsName and details.*/

        /*WorkoutsName*/
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /*WorkoutsName*/

        /*Open Gif*/
        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the view is left without an image; the later startAnimation calls from
        // onStart still run.
        try {
            AssetManager assetManager = getAssets();
            InputStream is = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        /*Open Gif*/

        /*Colored images*/
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        int ColorRELLENO = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape, taken from its alpha, and replaces its colour with
        // colorRojo. Only ejer10 is tinted on this screen.
        ejer10.setColorFilter(ColorRELLENO, PorterDuff.Mode.SRC_IN);
        /*Colored images*/

        /*Images*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        /*Images*/

        /*Detail activity*/
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing first keeps the timer from reaching onFinish and jumping to
                // MainActivity10 while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                Pause_10.this.startActivity(intent);
            }
        });
        /*Detail activity*/

        /*Banner*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*Banner*/

        /*Timer*/
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The "pito" and "voz" keys are read with a default of true, so the whistle and the voice
        // stay on until a setting stores false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durconv = "40";
        duration = Integer.parseInt(durconv);
        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar fill from the opposite end to its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /*Init TTS*/
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /*Init TTS*/

        long timerInMillis = duration * 1000;
        // With a 100 ms interval, the label and the bar update about ten times a second.
        countDownTimer = new CountDownTimer(timerInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused) {
                    // Pausing is carried out here rather than in the button: the flag is only
                    // noticed on the next tick, up to 100 ms after the tap.
                    cancel();

                } else if (isCanceled) {
                    cancel();

                } else {
                    // Integer division rounds down, so 39950 ms shows "39" and the label reads "0"
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400, so 40000 ms gives 100, 20000 ms gives
                    // 50, and 399 ms gives 0. The bar therefore runs from 100 down to 0 for any
                    // duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String myString = ejercicioName;
                    // Speaks the name of the exercise that is about to start, as its screen opens.
                    ttsManager.initQueue(myString);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity10 does not return here. The arrows
                // use finish() instead.
                finishAffinity();
            }
        };
        countDownTimer.start();
        /*Timer*/

        //Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        /*Button to continue after pause*/
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so a second timer cannot be
                // started alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }

                gifImageView.startAnimation(); // Continue the animation

                isPaused = false; // Set flag to false to indicate that the timer should be started
                isCanceled = false;
                // The remaining time is copied before the new timer starts, because that timer's
                // ticks overwrite timeRemaining.
                long timeRemaining1 = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer has normally already cancelled itself on its paused tick;
                    // cancelling it again makes sure only one timer runs.
                    countDownTimer.cancel();
                }
                // The resumed timer has the same tick rules as the first, so pausing again works
                // the same way.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused) {
                            cancel();

                        } else if (isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String myString = ejercicioName;
                            ttsManager.initQueue(myString);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /*Button to continue after pause*/

        /*Button pause*/
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops on its next tick, and
                // timeRemaining keeps the last value it showed.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
            }
        });
        /*Button pause*/

        /*Arrows*/
        //Arrow anterior
        ImageView anteriorClase = findViewById(R.id.left);
        anteriorClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well as isPaused makes the running timer stop on its next
                // tick. Without it the timer could still finish and open MainActivity10 after this
                // screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise (ejercicio0Name), which matches
                    // opening MainActivity9.
                    String myString = ejercicio0Name;
                    ttsManager.initQueue(myString);
                }

                // finish() ends only this activity, so the screens below it in the task stay in
                // place.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Arrow siguiente
        ImageView siguienteClase = findViewById(R.id.right);
        siguienteClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the same exercise that the timer's onFinish would
                    // announce before opening MainActivity10.
                    String myString = ejercicioName;
                    ttsManager.initQueue(myString);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        /*Arrows*/
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate and on every return to the screen. It restarts the
        // GIF even while isPaused is set, but it does not resume the countdown; that needs
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves the screen directly; it opens the
        // close dialog and pauses instead.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Dialog Close*/
    private class DialogCerrarRutina {
        /**
         * An inner, non-static class, so its listeners can set isCanceled and finish the enclosing
         * activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //this is set the view will be showed without title bar
            // Closing the dialog by the close icon, continuar or the back key leaves isPaused
            // true, so the countdown stays stopped until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //for showing custom layout instead of alert's default layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps any still-running timer from reaching onFinish and
                    // opening MainActivity10 after the user has chosen to leave.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /*Dialog Close*/

    /*Banner*/
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on every request built here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect on the screen.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed alongside the activity; the null checks cover a
            // callback that runs before the view is assigned.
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
        // Cancelling here stops a still-running timer from firing onFinish and starting
        // MainActivity10 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /*Banner*/
}
