/*
 * Shows one timed exercise, z33, with its gif and detail link, and counts down 40 seconds. At
 * zero, onCountdownFinish whistles, speaks the pause cue with the next exercise's name and opens
 * Pause_12. The flags isPaused and isCanceled, plus timeRemaining, are shared by both timer
 * objects and every button, as in the pause screens. A paused timer cancels itself on its next
 * tick, and Continue starts a new one from the last remaining time. The left arrow goes to
 * Pause_11 and the right arrow goes to Pause_12 early. Back and the close button open an exit
 * dialog that returns to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by pause, by each button that opens a dialog or another screen, and by the arrows. Only
     * Continue clears it. Both timers stop on a tick that sees it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen on a tick. It is the starting length for the timer that
     * Continue creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * ejercicioNext is used only in spoken cues before Pause_12, never on screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock keeps a rotation from recreating the activity and restarting the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the count, and only Continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity11.this);
            }
        });

        ejercicioName=(getResources().getString(R.string.z33));
        ejercicioDesc=(getResources().getString(R.string.Desc_z33));
        ejercicioGif="z33.gif";
        ejercicioVideo="R4repvKqAmw";
        // The z55 name is appended to the pause cue whenever this screen moves on to Pause_12.
        ejercicioNext=(getResources().getString(R.string.z55));

        ImageView images = (ImageView)findViewById(R.id.image);
        images.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The gif is read fully into memory from assets. On an IOException the view stays empty
        // and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies for the detail listener below; they match the fields.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        // The ejer11 marker gets ic_tool_8 with no colour filter.
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer below runs for 40 000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the count is paused, so only one timer counts down
                // at a time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before the new timer starts, because that timer's ticks
                // overwrite timeRemaining.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have reached the tick where it cancels itself, so it
                    // is stopped here.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A finish arriving after a pause or leave is ignored, so Pause_12 cannot
                        // open twice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Here the spoken cue is queued after the new timer has started.
                if(sharedPref.getBoolean("voz", true)) {
                    String continuarTexto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarTexto);}
            }});

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);}
                // Only isPaused is set, so the running timer stops at its next tick and Continue
                // can resume from timeRemaining.
                isPaused = true;
            }

        });

        ImageView siguiente_atras = (ImageView) findViewById(R.id.left);
        siguiente_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer neither keeps ticking
                // nor reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String atras = getResources().getString(R.string.pausa);
                    // Speaks the pausa string followed by this exercise's own name before opening
                    // Pause_11.
                    ttsManager.initQueue(atras + MainActivity11.this.ejercicioName);}
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled here stops the running timer from also reaching
                // onCountdownFinish and starting Pause_12 again.
                isCanceled = true;
                // Same cue as the timer's end, but without the whistle, since this path skips
                // onCountdownFinish.
                if(sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausaText + MainActivity11.this.ejercicioNext);}
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only opens here. If it is dismissed with close or continue, the count
                // stays paused.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the count before handing a plain-text link to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // These views are assigned before the first timer below starts, since every tick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is initialised before any timer or button can queue text.
        ttsManager.init(this);

        // The int product 40 × 1000 = 40 000 is formed before widening to long, which leaves
        // plenty of room.
        long control = duration * 1000;
        countDownTimer = new CountDownTimer(control, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    // The pause or leave takes effect here, up to one 100 ms tick after the click.
                    cancel();
                }
                else {
                    // Worked example: with 12 500 ms left, the label shows 12 and the progress is
                    // 12500 / 400 = 31.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Guard that stops a finish from opening Pause_12 after a pause or leave.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, even while the count is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops; the flags are untouched, so the count keeps running while the
        // screen is hidden.
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back asks for confirmation and pauses instead of leaving.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit confirmation; the object is not kept. Close and
     * continue only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before leaving, so the still running timer cancels itself
                    // instead of opening Pause_12 over the plan screen.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it in the task before the
                    // plan screen Clase5Nivel2Entreno1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));}});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); }});

            dialog.show();

        }

    }

    /**
     * Shared ending of both timers, reached only when neither flag is set. It empties the bar and
     * whistles if "pito" is true. If "voz" is true, it speaks pausa plus ejercicioNext. It then
     * replaces this screen with Pause_12 without a transition, and finish keeps the activities
     * below in the back stack. Both preferences default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa+this.ejercicioNext);}
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and is loaded once into the bottom banner.
        // Both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's lifecycle, guarded against a missing
        // view.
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
        // Cancels the current timer, which is the one from the last Continue if there was one, and
        // then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
