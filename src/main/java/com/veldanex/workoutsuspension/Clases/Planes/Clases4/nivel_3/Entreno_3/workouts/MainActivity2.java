/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 20 seconds on a progress bar and a text view, and then whistles,
 * speaks the next exercise and moves to Pause_3. The pause, play, info, share, arrow and close
 * handlers coordinate through the shared isPaused and isCanceled flags, which the timer's tick and
 * finish callbacks check, while timeRemaining carries the milliseconds left from a paused timer
 * into the new one that play creates. Spoken cues and the whistle depend on the "voz" and "pito"
 * default preferences, both on unless set false. A bottom banner ad is loaded on create and
 * follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class MainActivity2 extends AppCompatActivity {
/**
 * Registered as a test device on the ad request built in setUpBottomBanner.
 */
public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

private ProgressBar progressBar;
private TextView textView;
private GifImageView gifImageView;
/**
 * Created near the end of onCreate, before any click handler that calls initQueue on it can run.
 */
private TTSManager ttsManager = null;
/**
 * Exercise length in seconds; the timer starts from duration * 1000 ms and progress divides by
 * duration * 10.
 */
private int duration;

/**
 * Set by the pause, info, share, close and arrow handlers; a running timer sees it on its next
 * tick and cancels itself, so a pause takes effect within 100 ms.
 */
private boolean isPaused = false;
private CountDownTimer countDownTimer;
/**
 * Marks that the screen is being left, so neither timer callback updates the view or navigates;
 * play clears it again.
 */
private boolean isCanceled = false;
/**
 * Milliseconds left at the last running tick; play starts its new timer from this value.
 */
private long timeRemaining = 0;
private SharedPreferences sharedPref;
private AdView mBottomBanner;

/**
 * Kept as fields so the arrow handlers and onCountdownFinish can speak the current or next
 * exercise name.
 */
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;
String ejercicioNext;


@Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_tabata);

    ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
    buttonInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops the GIF and pauses the timer while the info dialog is open; resuming needs the
            // play button.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases4Nivel3Entreno3(MainActivity2.this);

        }
    });

    /***********************************************************************************************
     * nombre del ejercicio y link a la informacion del ejercicio
     **********************************************************************************************/
    //Ejercicio
    final String title = getResources().getString(R.string.z15);
    final String desc = getResources().getString(R.string.Desc_z15);
    final String gif = "z15.gif";
    final String video = "SzlE8B9SV6U";
    final String nextExe = getResources().getString(R.string.z78);

    //Ejercicio String (Pause)
    ejercicioName = title;
    ejercicioDesc = desc;
    ejercicioGif = gif;
    ejercicioVideo = video;
    ejercicioNext = nextExe;

    final ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_04);

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(title);

// Obtiene el GifImageView del layout

    gifImageView = findViewById(R.id.gifImageView);

    // Reads the whole GIF asset into a byte array, which is the form handed to GifImageView before
    // starting it.
    try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));

        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();

    } catch (IOException e) {
    }

    final ImageView imageView2 = findViewById(R.id.ejer2);
    imageView2.setImageResource(R.drawable.ic_tool_8);
    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Opens the exercise details with the same title, description, GIF asset name and
            // video ID used on this screen.
            Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);

            i.putExtra("titulo", title);
            i.putExtra("desc", desc);
            i.putExtra("gif", gif);
            i.putExtra("video", video);

            startActivity(i);
        }
    });
    /***********************************************************************************************/

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixed at 20, giving a 20000 ms countdown.
    duration = Integer.parseInt("20");
    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();


    ImageView buttonPlay = findViewById(R.id.continuar);
    buttonPlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored unless paused, so tapping play while the timer runs doesn't start a second
            // timer.
            if (!isPaused) return;


            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false; // Reinicia el estado del cronómetro a no cancelado

            long startTime = timeRemaining; // Usar el tiempo restante guardado
            // The old timer may not have ticked since the pause and so may not have cancelled
            // itself yet.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(startTime, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf((millisUntilFinished / 1000)));
                        // Progress as a percentage of the full duration: with duration 20 the
                        // divisor is 200, so 20000 ms left gives 100 and 10000 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    // A pause or cancel that lands after the last tick would otherwise still
                    // navigate away.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            if (sharedPref.getBoolean("voz", true)) {
                String text = MainActivity2.this.getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }
        }
    });

    ImageView buttonPause = findViewById(R.id.pausa);
    buttonPause.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only raises the flag; the running timer cancels itself on its next tick and
            // timeRemaining keeps the last value for play.
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = MainActivity2.this.getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }

            isPaused = true;
        }
    });


    ImageView imageBackFlecha = findViewById(R.id.left);
    imageBackFlecha.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both flags are set before leaving so the timer callbacks can't also start Pause_3
            // after this handler opens Pause_2.
            isPaused = true;
            isCanceled = true;


            if (sharedPref.getBoolean("voz", true)) {
                String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                String s = ejercicioName;
                // Speaks the pause phrase followed by the current exercise name.
                ttsManager.initQueue(pausa + s);
            }

            Intent intent = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(intent);
            // Disables the transition animation so the screens swap instantly.
            overridePendingTransition(0, 0);
            finish();


        }
    });

    ImageView imageNextFlecha = findViewById(R.id.right);
    imageNextFlecha.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            isPaused = true;
            isCanceled = true;


            if (sharedPref.getBoolean("voz", true)) {
                String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                String s = ejercicioNext;
                // Announces the next exercise exactly as onCountdownFinish does, so skipping and
                // finishing sound alike.
                ttsManager.initQueue(pausa + s);
            }

            Intent intent = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();


        }
    });


    ImageView imageViewCerrar = findViewById(R.id.buttonClose);
    imageViewCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Pauses while the close dialog is shown; its keep button and close icon only dismiss
            // it, so the user resumes with play.
            new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;

        }
    });

    ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            gifImageView.stopAnimation();
            isPaused = true;
            // Sent as plain text through the system share chooser; the animation and timer stay
            // paused afterward.
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
    });


    progressBar = findViewById(R.id.progressBar);

    // Flips the bar so its fill is drawn from the opposite end as progress falls.
    progressBar.setRotation(180);

    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // 20 * 1000 = 20000 ms with a 100 ms tick; the callbacks match the ones in the play handler.
    long startTime = duration * 1000; // tiempo en milisegundos
    countDownTimer = new CountDownTimer(startTime, 100) {
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf((millisUntilFinished / 1000)));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Guarda el tiempo restante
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

protected void onStart() {
    super.onStart();

    // Animation follows visibility only; the timer is not touched here.
    gifImageView.startAnimation();
}

protected void onStop() {
    super.onStop();

    gifImageView.stopAnimation();
}

@Override
public void onBackPressed() {
    // Back doesn't leave directly; it opens the close dialog and pauses, like the close button.
    new DialogCerrarRutina(MainActivity2.this);
    gifImageView.stopAnimation();
    isPaused = true;

}

/**
 * Reached only from a timer's onFinish while neither flag is set: empties the bar, optionally
 * whistles and speaks the next exercise, then replaces this screen with Pause_3.
 */
private void onCountdownFinish() {
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
        String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
        String s = ejercicioNext;
        ttsManager.initQueue(pausa + s);
    }
    Intent intent = new Intent(this, Pause_3.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
}

/**
 * Builds, wires and shows the dialog inside its constructor, so creating an instance is all a
 * caller does.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
        Button buttonExit = dialog.findViewById(R.id.buttonSalir);
        Button buttonKeep = dialog.findViewById(R.id.buttonContinuar);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the timer callbacks; finishAffinity then closes this activity and those
                // beneath it in the task that share its affinity, before the plan screen is
                // started afresh.
                isCanceled = true; // Detiene el cronómetro
                dialog.dismiss();
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno3.class));
            }
        });

        buttonKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

private void setUpBottomBanner() {
    // The built request registers DEVICE_ID as a test device; the listener callbacks do nothing.
    AdRequest adRequest = new AdRequest.Builder()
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

public void onResume() {
    super.onResume();
    // The banner is paused and resumed along with the activity.
    if (mBottomBanner != null) {
        mBottomBanner.resume();
    }
}

public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
        mBottomBanner.pause();
    }
}

public void onDestroy() {
    super.onDestroy();
    // Cancels the timer so no tick or finish callback runs after the activity is destroyed, where
    // a finish could still start Pause_3.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
        mBottomBanner.destroy();
    }
}
}
