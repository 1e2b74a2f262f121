/*
 * Runs a 50-second rest countdown before the next exercise and shows that exercise's title,
 * animated GIF and a bottom banner ad. When time runs out it opens MainActivity6. The countdown
 * and the screen's buttons coordinate through two flags. Any interruption sets isPaused or
 * isCanceled, and the running timer then cancels itself on its next tick and skips its finish
 * step. Each tick records timeRemaining, and the continue button builds a fresh timer from it. The
 * left and right arrows leave early to MainActivity5 or MainActivity6, first speaking an exercise
 * name if the voice preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner to register a test device for the
     * banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before any timer or button can queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; the progress formula in both timers also divides by it.
     */
    private int duration;
    /**
     * Set by every interrupting action (info, detail, share, pause, close, Back, arrows) and
     * cleared only by the continue button; a running timer that sees it true cancels itself on its
     * next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit in the close dialog) so neither
     * ticks nor onFinish act any more; the continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;

    /**
     * ejercicio0Name is what the left arrow speaks; the other four describe the exercise coming
     * after this rest and feed the title, GIF, detail screen and speech.
     */
    String ejercicio0Name; String ejercicioName;  String ejercicioDesc;  String ejercicioGif;  String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF before showing the plan's info dialog; closing the dialog
        // does not restart the timer, only the continue button does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(Pause_6.this);
            }
        });

        //EJERCICIO ANTERIOR
        ejercicio0Name =  getResources().getString(R.string.z38);

        //DATOS EJERCICIO
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc =  getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById (R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array because GifImageView is given raw
            // bytes rather than a resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Marks slot six in the row of exercise indicators; SRC_IN keeps the icon's shape and
        // replaces its colour with red.
        final ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final copies of the exercise fields, captured by the anonymous detail-click listener
        // below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the upcoming exercise passed under the keys
        // "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, since it loads the ad into
        // that view.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A 50-second rest; the timer below therefore runs 50 × 1000 = 50,000 ms with a 100 ms
        // tick interval.
        final int valor = Integer.parseInt("50");
        duration = valor;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as the progress value falls the bar empties in the opposite
        // direction from an unrotated bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress is millis / (duration × 10). With duration 50 that divisor is 500, so 50,000 ms
        // gives 100, 25,000 ms gives 50 and anything under 500 ms gives 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Written only while running, so after a pause it still holds the last
                    // displayed moment for the continue button to resume from.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // An interrupted rest must neither whistle nor move on to the exercise screen.
                if (isPaused || isCanceled) return;

                final String nombre = ejercicioName;

                // Both "pito" and "voz" default to true, so the whistle and the spoken exercise
                // name play unless the user switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the exercise screen instant.
                overridePendingTransition( 0, 0);
                // finishAffinity clears this and every activity beneath it in the task, whereas
                // the arrow buttons use finish() and keep the earlier screens.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog appears at once; isPaused then makes the timer cancel on its next
                // tick, and it stays stopped if the dialog is merely dismissed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from running out while the share chooser covers the
                // screen.
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, link);

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a paused rest can be resumed, so tapping continue mid-count cannot start a
                // second timer beside the running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause and so may not have cancelled
                // itself. With both flags now false it would keep counting, so it is cancelled
                // explicitly here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused at 23,400 ms left: the new timer runs 23,400 ms and first
                // shows 23 with progress 23,400 / 500 = 46.
                long remaining = timeRemaining;
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Same ending as the first timer: opens MainActivity6 and clears the
                    // activities below it.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        final String nombre = ejercicioName;
                        // As with the first timer, the "pito" and "voz" preferences are checked
                        // before the whistle and speech.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing only sets the flag and stops the GIF; the timer stops itself on its next
                // tick, and the spoken pause cue follows if voice is on.
                gifImageView.stopAnimation();
                isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String sn = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sn);
                    }
            }
        });

        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the current timer cancels and its onFinish cannot open a
                // second exercise screen after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                // Leaves with finish(), so unlike the timer's finishAffinity the activities below
                // stay in the task.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest and opens MainActivity6, the same screen the timer would open,
                // speaking the upcoming exercise name first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example after the detail
        // screen, but the countdown still waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen directly; it shows the exit dialog
        // and pauses, as the close icon does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the exit dialog immediately; the constructor is its entire
     * behaviour and the object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it just like the close and continue buttons, leaving
            // the rest paused.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the rest canceled so the stopped timer cannot finish into the exercise
                    // screen, then closes this activity and opens Clase4Nivel3Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown resumes solely through
                    // the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner.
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
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner pauses while the activity is
        // in the background and resumes with it.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops the timer from reaching onFinish and opening MainActivity6 after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
