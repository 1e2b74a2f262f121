/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise strings and an
 * asset GIF, wires the buttons and starts a 35-second countdown that drives a text timer and a
 * progress bar. Pausing relies on two shared flags, isPaused and isCanceled. The running timer
 * checks them on each tick and cancels itself when either is set, and the resume button then
 * starts a fresh timer from the saved timeRemaining. When the countdown ends, or the user skips
 * back or forward, the screen may whistle and speak, then opens Pause_5 or Pause_4 and finishes
 * itself; a close dialog can instead leave for the Clase6Nivel3Entreno15 screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Created in onCreate after the button listeners are set, which is fine because those
     * listeners only read it later, when they are clicked.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula also uses it, so the bar starts at 100
     * whatever the duration.
     */
    private int duration;
    private boolean isPaused = false; //boolean flag to check if the activity is paused or not
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; //boolean flag to check if the activity is canceled or not
    /**
     * Updated on every running tick, so after a pause it holds the last shown value, and the
     * resume button uses it as the new timer length.
     */
    private long timeRemaining = 0; //variable to hold the time remaining for the countdown timer
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Exercise data read by the title, the detail screen extras and the spoken announcements.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the running timer cancels itself on its next
                // tick while the info dialog is open; play resumes only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                //Mostrar el dialog de la clase
                new DialogInfoClases6Nivel3Entreno15(MainActivity4.this);
            }
        });

        //Informacion inicial
        ejercicioName = (getResources().getString(R.string.trx_07));
        ejercicioDesc = (getResources().getString(R.string.trx_07));
        ejercicioGif = ("trx_07.gif");
        ejercicioVideo = ("s-ImSgX1Fl4");
        ejercicioNext = (getResources().getString(R.string.trx_20));

        //Imagen
        ImageView imageView = findViewById(R.id.image );
        imageView.setImageResource(R.drawable.clases_b_06);

        //Titulo
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText (ejercicioName);

        //Mostrar el gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset file into memory for GifImageView; if the asset cannot be
            // opened, the exception is ignored and no animation plays.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Las variables se las pasamos al vinculo para cagar su contenido
        final String title = this.ejercicioName;
        final String description = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4 );
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.info);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Acción que queremos realizar
                Intent myIntent = new Intent (MainActivity4.this, DetailActivityClases.class);

                //Y le pasamos los valores de texto
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                MainActivity4.this.startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //pref

        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the timer is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the earlier timer object before replacing it, so only one timer updates
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining rather than the full duration, so the count
                // continues where it was paused.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration*10: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and the
                            // value falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // In a paused or canceled state the timer stops itself instead of
                            // updating the views, and timeRemaining keeps its last value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a timer that ends while paused, or after leaving this screen, from
                        // advancing to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voz preference defaults to true, so announcements are spoken unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)){
                    String myText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String myText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText);
                }
                // Only the flag is set here; the timer cancels itself on its own next tick.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself and keeps its onFinish
                // from opening a second screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String myText = getResources().getString(R.string.pausa);
                    String exName = ejercicioName;
                    ttsManager.initQueue(myText+exName);
                }
                // Goes to the previous rest screen with no transition animation and finishes this
                // exercise, so it is not left on the back stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String myText = getResources().getString(R.string.pausa);
                    String exName = ejercicioNext;
                    ttsManager.initQueue(myText+exName);
                }
                // Skips forward to the same rest screen that the countdown opens when it ends.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonclose = findViewById(R.id.buttonClose);

        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = MainActivity4.this;
                // The dialog shows itself from its constructor, so creating it is enough; the
                // timer stays paused while it is open.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer while the system share chooser is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        // Inicializar
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so the announcement in onCountdownFinish has
        // a manager to use.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long durationMillis = duration * 1000;
        // The initial countdown, ticking every 100 ms; its callbacks follow the same pause, cancel
        // and progress rules as the timer built by the resume button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, even if the timer is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

/**
 * Reached only from a timer's onFinish when neither flag is set. It clears the bar, plays the
 * whistle if the pito preference is on (default true), announces the next exercise, then opens
 * Pause_5 and finishes without animation.
 */
private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String myText = getResources().getString(R.string.pausa);
            String exName = ejercicioNext;
            ttsManager.initQueue(myText+exName);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
}

/**
 * Builds and shows a borderless, cancelable confirmation dialog for leaving the workout; as an
 * inner class, it reads and sets the activity's flags directly.
 */
private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


        ImageView buttonclose = dialog.findViewById(R.id.buttonCerrar);

        Button buttonexit = dialog.findViewById(R.id.buttonSalir);

        Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);


        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                // user resumes with the continue button.
                dialog.dismiss();
            }
        });

        buttonexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the screen canceled so a running timer cannot open the next screen.
                // finishAffinity then closes this activity and those below it in the task that
                // share its affinity, before the workout's start screen opens.
                isCanceled = true;
                dialog.dismiss();
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
            }
        });

        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

    /**
     * method which initializes the bottom banner.
     * called by onCreate()
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad has no effect on the
        // workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad work while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks and onFinish from touching views or starting Pause_5
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
