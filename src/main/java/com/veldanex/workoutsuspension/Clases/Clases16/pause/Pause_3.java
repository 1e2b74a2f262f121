/*
 * Shows a 40-second rest screen before the next exercise, with that exercise's name, a looping GIF
 * from assets, a link to its details, a banner ad and a countdown that drains a progress bar. The
 * pause, info, share, close, back and arrow controls set isPaused, and the running timer checks
 * that flag and cancels itself on its next tick. timeRemaining keeps the last unpaused reading,
 * and the continue control builds a new timer from it. When a countdown ends while not paused or
 * cancelled, it may whistle and speak the exercise name, according to the "pito" and "voz"
 * preferences. It then opens MainActivity3 and closes this task's activities; the arrow controls
 * jump straight to MainActivity2 or MainActivity3.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
private AdView mBottomBanner;

private TTSManager ttsManager = null;

ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
private GifImageView gifImageView;
String ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName, ejercicio0Name;
private int duration;
private SharedPreferences sharedPref;

public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

private ProgressBar progressBar;
private TextView textView;
/**
 * Set by the pause, info, share, close, back and arrow controls and cleared only by the continue
 * control; while it is true each tick cancels the timer and onFinish does nothing.
 */
private boolean isPaused = false;
private CountDownTimer countDownTimer;
/**
 * Marks that the screen is being left through an arrow control or the dialog's exit button, so
 * neither timer's onFinish starts another activity; only the continue control clears it.
 */
private boolean isCanceled = false;
/**
 * Milliseconds left at the last unpaused tick, used as the length of the replacement timer on
 * continue; it stays 0 until a tick has run.
 */
private long timeRemaining = 0;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    // ejercicio0Name is spoken when going back, and ejercicioName when moving forward or when the
    // countdown ends.
    ejercicio0Name = getResources().getString(R.string.z79);
    ejercicioName = getResources().getString(R.string.z74);
    ejercicioDesc = getResources().getString(R.string.Desc_z74);
    ejercicioGif = "z74.gif";
    ejercicioVideo = "RbeZLKiAk50";

    // Only ejer11 to ejer15 are looked up here, and all five are hidden.
    ejer11 = findViewById(R.id.ejer11);
    ejer12 = findViewById(R.id.ejer12);
    ejer13 = findViewById(R.id.ejer13);
    ejer14 = findViewById(R.id.ejer14);
    ejer15 = findViewById(R.id.ejer15);
    ejer11.setVisibility(View.GONE);
    ejer12.setVisibility(View.GONE);
    ejer13.setVisibility(View.GONE);
    ejer14.setVisibility(View.GONE);
    ejer15.setVisibility(View.GONE);

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    //GIF
    gifImageView = findViewById(R.id.gifImageView);
    // Reads the whole GIF asset into memory; if opening or reading fails the exception is
    // swallowed and setup carries on.
    try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {
        //Error
    }

    ImageView ejercicio4 = findViewById(R.id.ejer3);
    ejercicio4.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps the icon's shape and replaces its colour with red.
    ejercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView imagenFondo = findViewById(R.id.image);
    imagenFondo.setImageResource(R.drawable.clases_16);

    // Effectively final local copies, so the anonymous listener below can capture them.
    String titu = ejercicioName;
    String des = ejercicioDesc;
    String g = ejercicioGif;
    String v = ejercicioVideo;
    LinearLayout texto = findViewById(R.id.info);
    texto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            // The countdown stops on its next tick while the detail screen is open; the user
            // resumes it with the continue control.
            isPaused = true;

            Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        }
    });

    ImageView info = findViewById(R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases16NoEquip(Pause_3.this);
        }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    TextView textapausa = findViewById(R.id.textPausa);
    textapausa.setText(R.string.preparate);

    // open shared preferences
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Rest length in seconds; millisInFuture below becomes 40 * 1000 = 40000 ms.
    duration = Integer.parseInt("40");
    progressBar = findViewById((R.id.progressBar));
    // Rotated so the bar is drawn from the opposite end as it empties.
    progressBar.setRotation(180f);
    textView = findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // Created before the timer starts, because onFinish and the buttons queue speech through it.
    ttsManager.init(this);

    long millisInFuture = duration * 1000;
    // Ticks every 100 ms.
    countDownTimer = new CountDownTimer(millisInFuture, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // stop the timer when paused is true
            if (isPaused || isCanceled) {
                // Cancelling inside onTick stops further ticks, so timeRemaining keeps the reading
                // taken before the flag was set.
                cancel();
            } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Remaining time as a percentage of the full rest: the divisor is 40 * 10 = 400,
                // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // save the time remaining when paused
                timeRemaining = millisUntilFinished;
            }
        }

        @Override
        public void onFinish() {
            // A pause or cancel that came after the last tick still blocks the sound and the
            // navigation.
            if (isPaused || isCanceled) return;
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            // reset the progress bar
            progressBar.setProgress(0);

            // go to next activity
            Intent intent = new Intent(Pause_3.this, MainActivity3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and those below it in the task, so going back
            // from the next screen does not return here.
            finishAffinity();
        }
    }.start();

    // cuadro cerrar rutina
    ImageView buttonCerrar = findViewById(R.id.buttonClose);
    buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the confirm dialog also pauses the countdown; dismissing the dialog does not
            // resume it.
            new DialogCerrarRutina(Pause_3.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

    ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // stop the gif and timer when the share dialog is open
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });

    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored unless something paused the countdown, so extra taps cannot start a second
            // timer.
            if (!isPaused) return;
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }

            // continue the gif and timer when paused is false
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // use the saved time remaining to continue the countdown timer
            long millisInFuture = timeRemaining;
            // The old timer is cancelled first so only one timer drives the display and onFinish.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // stop the timer when paused or canceled
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Same percentage formula as the first timer; duration is still 40 even
                        // though this timer starts from timeRemaining, so the bar continues from
                        // where it stopped.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // save the time remaining when paused
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    // reset the progress bar
                    progressBar.setProgress(0);

                    // go to next activity
                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
    });

    ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the flag is set; the timer stops itself on its next tick.
            gifImageView.stopAnimation();
            isPaused = true;

            // Pause the gif and timer
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
        }
    });

    ImageView atras = findViewById(R.id.left);
    atras.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both flags are set before leaving, so a pending tick cancels the timer and onFinish
            // cannot launch MainActivity3 as well.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String language = ejercicio0Name;
                ttsManager.initQueue(language);
            }

            Intent intent = new Intent(Pause_3.this, MainActivity2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Uses finish rather than the finishAffinity that follows a completed countdown.
            finish();
        }
    });

    ImageView siguiente = findViewById(R.id.right);
    // Set a click listener on the ImageView
    siguiente.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }

            Intent intent = new Intent(Pause_3.this, MainActivity3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });
}

@Override
protected void onStart() {
    super.onStart();
    // Also restarts the GIF after onStop when the screen is shown again; the countdown is not
    // restarted here.
    gifImageView.startAnimation();
}

@Override
protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
}

@Override
public void onBackPressed() {
    // Ask if the user wants to close the routine
    new DialogCerrarRutina(Pause_3.this);

    // stop the gif and timer while the dialog is open
    gifImageView.stopAnimation();
    // super.onBackPressed is not called, so back only opens the dialog; the activity ends only
    // through the dialog's exit button.
    isPaused = true;
}

//  Ads

private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    // Starts loading the bottom banner with a request built for the DEVICE_ID test device.
    mBottomBanner.loadAd(adRequest);

    // Both listener callbacks are empty, so ad load and close events change nothing on this
    // screen.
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
    // Keeps the banner's own lifecycle in step with the activity's.
    if (mBottomBanner != null) { mBottomBanner.resume(); }
}

@Override
public void onPause() {
    super.onPause();
    if (mBottomBanner != null) { mBottomBanner.pause(); }
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Cancels whichever timer is current, the first one or the one built on continue.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) { mBottomBanner.destroy(); }
}

//  Cuadro cerrar la rutina

private class DialogCerrarRutina {
    /**
     * The constructor builds and shows the dialog at once, so callers only write new and keep no
     * reference.
     */
    private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back dismisses it like the close and continue buttons; none of these
        // clears isPaused, so the countdown stays stopped until the continue control is tapped.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        // set up the UI
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        // set up listeners
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps the stopped timer from ever reaching its navigation, so only
                // Clase16Activity is opened.
                isCanceled = true;
                dialog.dismiss();
                // finish only requests the end of the activity, so the startActivity call below
                // still runs from this activity.
                finish();
                // The dialog is dismissed before this activity finishes.
                startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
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
}
