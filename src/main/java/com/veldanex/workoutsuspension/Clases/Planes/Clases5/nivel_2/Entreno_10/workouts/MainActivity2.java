/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from the assets,
 * and a 20-second countdown that updates a text timer and a progress bar every 100 ms. Every
 * control that interrupts the exercise sets isPaused (and, when leaving, isCanceled); the running
 * timer sees these flags on its next tick and cancels itself, while timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. When the countdown ends,
 * or the user skips, the activity optionally whistles and speaks, opens a pause screen and
 * finishes itself. A bottom ad banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
/**
 * Test device id added to every banner ad request built in setUpBottomBanner.
 */
public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
/**
 * Exercise length in seconds; it sets the first timer's span and also divides the milliseconds
 * left when the progress value is computed.
 */
private int duration;
private SharedPreferences sharedPref;
private ProgressBar progressBar;
private TextView textView;
private GifImageView gifImageView;
private TTSManager ttsManager = null;
private boolean isPaused = false;
private CountDownTimer countDownTimer;
private boolean isCanceled = false;
/**
 * Milliseconds left at the last tick that ran unpaused; the continue button reads it to rebuild
 * the timer.
 */
private long timeRemaining = 0;
private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_tabata);

    ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
    buttonInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the info dialog pauses both the animation and the countdown; only the
            // continue button restarts them.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel2Entreno10(MainActivity2.this);
        }
    });


    // Texts for this exercise come from resources, while the GIF is an asset name and the video
    // value is passed on as an extra.
    ejercicioName = getResources().getString(R.string.z15);
    ejercicioDesc = getResources().getString(R.string.Desc_z15);
    ejercicioGif = "z15.gif";
    ejercicioVideo = "SzlE8B9SV6U";
    // ejercicioNext is what is spoken when moving forward, either by the next button or at the end
    // of the countdown.
    ejercicioNext = getResources().getString(R.string.z78); //ejercicio siguiente.


    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_05);



    TextView titulo = findViewById(R.id.titulo);
titulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    // The GIF asset is read fully into memory and passed to the view as bytes; an IOException is
    // caught and the view gets no frames.
    try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();

    } catch (IOException ex) {
    }

    // The click listener below reads these final copies of the exercise fields and sends them to
    // the detail screen as extras.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
    ejer2.setImageResource(R.drawable.ic_tool_8);

    LinearLayout ClickInfo = (LinearLayout) findViewById(R.id.info);
    ClickInfo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                    i.putExtra("titulo", titu);
                    i.putExtra("desc", des);
                    i.putExtra("gif", g);
                    i.putExtra("video", v);
                    startActivity(i);
                }
            });


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixes the exercise at 20 seconds, so the first timer runs for 20000 ms.
    duration = Integer.parseInt("20");

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();


//continuar
    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a paused exercise can be resumed; a click while running does nothing, so no
            // second timer is started.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // The new timer starts from the last ticked remaining time, e.g. a pause at 12400 ms
            // resumes with a 12.4-second countdown.
            long duration = timeRemaining;
            if (countDownTimer != null) {
                // The old timer is cancelled first so two timers can't both tick and write to the
                // same views.
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(duration, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division shows whole seconds, so 12400 ms reads as 12.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales the remaining time against the full exercise length: with
                        // duration 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms gives
                        // 50.
                        int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    // A timer stopped by pause or cancel must not advance to the next screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            // Voice prompts are on unless the "voz" preference is set to false.
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        }
    });

    //pausa
    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
            }
            isPaused = true;
        }
    });

    //atras
    ImageView atras = (ImageView) findViewById(R.id.left);
    atras.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both flags are set so the running timer cancels itself and its finish callback can't
            // also open a pause screen.
            isPaused = true;
            isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausaText + ejercicio);
                }


            // Goes to Pause_2 with no transition animation and finishes this screen, so it is not
            // left on the back stack.
            Intent i = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    });



//next
    ImageView next = (ImageView) findViewById(R.id.right);
    next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the previous button, but the voice names the following exercise and Pause_3
            // is opened, as on a normal finish.
            isPaused = true;
            isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausaText + ejercicio);
                }


            Intent i = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    });

    //rutina_clause
    final ImageView Salir = (ImageView) findViewById(R.id.buttonClose);
    Salir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog shows itself from its constructor; the countdown stays paused until the
            // continue button is pressed, even if the dialog is dismissed.
            DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });


    //share
    ImageView share = (ImageView) findViewById(R.id.buttonShare);
    share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            // Sharing pauses the exercise first, since the chooser takes the user away from the
            // screen.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(intent, "Share with"));
        }
    });


    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotating the bar by 180 degrees makes the falling progress value drain it from the opposite
    // side.
    progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);

    //Text Speech
    ttsManager = new TTSManager();
    // The manager is created before any click can reach the listeners above, which call initQueue
    // on it.
    ttsManager.init(this);

    long durationMillis = this.duration * 1000;
    // The first countdown starts as soon as the screen is built; it ticks every 100 ms and follows
    // the same pause and cancel rules as the timer built by the continue button.
    countDownTimer = new CountDownTimer(durationMillis, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
                cancel();
            } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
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
    // Restarts only the GIF; if the countdown was paused, it stays paused until the continue
    // button is pressed.
    gifImageView.startAnimation();

}

@Override
protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();

}

@Override
public void onBackPressed() {
    // Back does not leave directly; it pauses the exercise and asks for confirmation through the
    // close dialog.
    DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity2.this);
    gifImageView.stopAnimation();
    isPaused = true;

}

/**
 * Called only from an onFinish that ran while neither paused nor cancelled; the bar is set to zero
 * because the last tick can leave a small nonzero value.
 */
private void onCountdownFinish() {
progressBar.setProgress(0);
// The whistle plays unless the "pito" preference is set to false.
if (sharedPref.getBoolean("pito", true)) {
SoundPool.playWhistle(getApplicationContext());
}

    if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        String ejercicio = ejercicioNext;
        ttsManager.initQueue(pausa + ejercicio);
    }

// The normal end of the exercise leads to the same Pause_3 screen as the next button.
startActivity(new Intent(MainActivity2.this, Pause_3.class));
overridePendingTransition(0, 0);
finish();
}

/**
 * Builds and shows the close-routine confirmation dialog; callers don't use the instance after
 * constructing it.
 */
private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so a tap outside or the back key only dismisses it, leaving the exercise
        // paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer on its next tick; finishAffinity closes the
                // activities in this task before the routine's plan screen is started.
                isCanceled = true;
                dialog.dismiss();
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}


private void setUpBottomBanner() {
// The request includes the test device id before the ad is loaded.
final AdRequest adRequest = new AdRequest.Builder()
.addTestDevice(DEVICE_ID)
.build();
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
// Cancels any timer still counting so it can't call onCountdownFinish and start an activity after
// this one is destroyed.
if (countDownTimer != null) {
    countDownTimer.cancel();
}
if (mBottomBanner != null) {
mBottomBanner.destroy();
}
}

}
