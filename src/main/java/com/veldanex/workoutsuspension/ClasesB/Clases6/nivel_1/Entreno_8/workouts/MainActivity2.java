/*
 * Runs one timed suspension-training exercise screen. It shows the exercise GIF read from assets
 * and counts down 25 seconds on a seconds label and a progress bar, speaking cues when the "voz"
 * preference is on. Buttons, dialogs and the back key set the shared isPaused and isCanceled
 * flags. The running timer checks those flags on each 100 ms tick and cancels itself, while the
 * resume button starts a new timer from the saved timeRemaining. When the countdown ends, or on
 * skip forward, Pause_3 opens; skip back opens Pause_2; each of these finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate; every listener that speaks runs only after onCreate has
     * returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 25 in onCreate; both the first timer's length and the
     * progress scaling derive from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * True while the workout is on hold; the resume button only acts when this is set, and a timer
     * that sees it cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen by skipping or quitting, so that no late tick or
     * onFinish reaches onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first tick and
     * seeds the timer that resume creates.
     */
    private long timeRemaining = 0;


    //Banners
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Its resume, pause and destroy calls are forwarded from the matching lifecycle methods below.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused is all that pauses here; the countdown
                // notices the flag on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 DialogoPersonalizado = new DialogInfoClases6Nivel1Entreno8(MainActivity2.this);
            }
        });

        //Datos ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        //Datos ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.trx_02);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //IMAGEN EJERCICIO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF into memory; if the asset cannot be read, the view is left
            // without an image and the screen still starts.
            byte[] buf = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //Name of your `.gif` inside the 'assets' folder
            gifImageView.setBytes(buf);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }
        // Final copies so the detail listener sends the values as they are at this point.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ej1 = (ImageView) findViewById(R.id.ejer2);
        ej1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout texto = (LinearLayout) findViewById(R.id.info);
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        //Ocultar ejercicios que ocupen espacio en la vista principal
        ImageView ej9 = (ImageView) findViewById(R.id.ejer9);
        ej9.setVisibility(View.GONE);
        ImageView ej10 = (ImageView) findViewById(R.id.ejer10);
        ej10.setVisibility(View.GONE);
        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("25");

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming while already running is ignored; otherwise a second timer would drive
                // the same views.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the cancel flag
                // The old timer only cancels itself on a tick that sees isPaused; if resume comes
                // before that tick, the flag is already false again, so it must be cancelled here
                // or two timers would run.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the last saved value, e.g. a pause at 12,400 ms resumes a
                // 12,400 ms timer, with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are checked on each tick and at the start of
                        // onFinish, so a timer stops at most 100 ms after a button sets them.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to 0–100 by dividing milliseconds by duration·10: for 25 s,
                            // 25,000 / 250 = 100, and 12,400 / 250 = 49.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        } else {
                            cancel(); // Stop the timer
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or after leaving returns here, so the
                        // screen does not jump to the next pause.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        // Pausing does not touch the timer directly; timeRemaining keeps the value from the last
        // unpaused tick, which resume later uses.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finishing so that any tick or onFinish still queued
                // does nothing.
                isPaused = true;
                isCanceled = true; // Set the cancel flag
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Speaks the "pausa" string followed by the current exercise name; skipping
                    // forward speaks the next exercise instead.
                    final String speech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent i=new Intent(MainActivity2.this,Pause_2.class);
                startActivity(i);
                // Zero animation resources make the switch to the pause screen happen without a
                // transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Set the cancel flag
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String speech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speech);
                }
                Intent i=new Intent(MainActivity2.this,Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog helper is enough to show it; the workout pauses while it
                // is open.
                DialogCerrarRutina DialogoPersonalizado = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar runs from the opposite side as the value falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timeInMilliseconds = duration * 1000; // Convert seconds to milliseconds
        // First run uses the full length, 25 × 1000 = 25,000 ms, with a tick every 100 ms; the
        // seconds label shows 24 down to 0 because it uses integer division.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same flag check as the resumed timer: a paused or left screen cancels this timer
                // instead of updating views.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    cancel(); // Stop the timer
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
    protected void onStart()
    { super.onStart();
        // Restarts only the GIF when the activity becomes visible; the countdown state is left as
        // it is.
        gifImageView.startAnimation(); }

    @Override
    protected void onStop()
    { super.onStop(); gifImageView.stopAnimation(); }

    /**
     * Back does not call super, so it never leaves directly; it shows the quit dialog and pauses
     * instead.
     */
    public void onBackPressed(){
        DialogCerrarRutina DialogoPersonalizado = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog in its constructor; callers only create an instance and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing with the X, the continue button, back or an outside touch only dismisses it;
            // the workout stays paused until the resume button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the workout as cancelled before finishAffinity closes this activity
                    // and the ones below it in the task with the same affinity, then opens the
                    // Clase6Nivel1Entreno8 screen.
                    isCanceled = true; // Set the cancel flag
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class);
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

    /**
     * Reached only from an onFinish that found neither flag set.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, e.g. at 100 ms left it shows 0, so it is set
        // to 0 explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false; both preferences default to on.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            final String speech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speech);
        }
        // Natural completion leads to the same Pause_3 screen as the skip-forward button.
        Intent i=new Intent(MainActivity2.this,Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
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
        // Cancelling here stops ticks from updating the views of a destroyed activity if a timer
        // is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
