/*
 * Runs one timed exercise screen. It shows the exercise title, plays the exercise GIF from the app
 * assets, counts down 40 seconds with a text timer and a reversed progress bar, and then moves on
 * to Pause_8. The buttons and the timer callbacks share the isPaused and isCanceled flags. Buttons
 * only set these flags, and the running timer sees them on its next tick, cancels itself and keeps
 * its last value in timeRemaining. The play button then builds a new timer from that value. Left,
 * right, exit and the countdown's end each start another screen and finish this one, with spoken
 * cues gated by the "voz" preference.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Exercise length in seconds, set once in onCreate. The tick handlers divide by duration * 10
     * to turn milliseconds left into a percentage, so it must stay above zero or that long
     * division throws.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * onCreate looks up only ejer11 to ejer15 from this list, and only to hide them with GONE.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken after the pausa text when the right button is
     * pressed or the countdown ends. The left button speaks ejercicioName instead.
     */
    String ejercicioNext;
    /**
     * Created in onCreate just before the first timer starts. Click handlers run only after
     * onCreate has returned, so it is set whenever they use it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed as a test device to the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //booleans y timeRemaining
    private boolean isPaused = false;
    /**
     * The timer now driving the text and bar. The play button replaces it, onDestroy cancels it,
     * and a paused timer cancels itself from inside its own onTick.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit paths so that a timer still running cannot call
     * onCountdownFinish and open Pause_8 after the screen has moved on. Only the play button
     * clears it.
     */
    private boolean isCanceled = false;
    //variable para almacenar el tiempo restante
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock. Without it a rotation would recreate the activity, running onCreate again
        // and starting a second 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        // Asset file name. It is read into the GIF view below and also handed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";
        ejercicioNext = getResources().getString(R.string.z43);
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

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_16);
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array for the GifImageView. If the file cannot be
        // opened, the IOException is swallowed and the screen works without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals captured by the info listener, holding the values assigned above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // The view with id ejer7, held in a local named ejer6, gets the ic_tool_8 drawable.
        ImageView ejer6 = findViewById(R.id.ejer7);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details stops the GIF and sets isPaused. The countdown cancels on
                // its next tick, so after returning the user resumes with the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);

        // duración del ejercicio en segundos
        int seconds = 40;
        // 40 seconds here becomes a 40000 ms timer at the end of onCreate.
        duration = seconds;

        ImageView buttonInfoClases16 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the same way as the info button before creating the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(MainActivity7.this);
            }
        });

        // banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only from a paused state stops a second press from starting another
                // timer beside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself. Cancelling it again makes
                    // sure only the new timer updates the text and bar.
                    countDownTimer.cancel();
                }
                // Iniciar la cuenta regresiva desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // Same check as the first timer. A pause or exit takes effect here, on the
                        // next 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel(); // Detener la cuenta regresiva si está pausada o cancelada
                        } else {
                            // Actualizar el texto del temporizador con el tiempo restante
                            textView.setText(String.valueOf(l / 1000));
                            // Actualizar la barra de progreso con el tiempo restante
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The flags are checked again so that an end arriving after a pause or
                        // exit does not advance to Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume text only when "voz" is on. The preference reads as true when
                // it was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(soundText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF, speaks, and sets the flag. The countdown stops at
                // its next tick, and timeRemaining keeps the value of the tick before it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(soundText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left sets both flags before navigating, so the running timer neither updates the
                // views nor finishes into Pause_8. It then speaks the pausa text followed by this
                // exercise's name and opens Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.pausa);
                    String soundText26 = ejercicioName;
                    ttsManager.initQueue(soundText + soundText26);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the pause screen replaces this
                // one instantly.
                overridePendingTransition(0, 0);
                // finish leads to onDestroy, which cancels the timer.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right goes to Pause_8, the same target as the countdown's end, and announces the
                // next exercise instead of the current one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.pausa);
                    String soundText26 = ejercicioNext;
                    ttsManager.initQueue(soundText + soundText26);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept. The
                // workout stays paused while the dialog is open and afterwards.
                MainActivity7.DialogCerrarRutina dialogCerrarRutina = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout, then opens a chooser for a plain-text store link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // obtener el ProgressBar y ponerlo en posicion invertida
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end.
        progressBar.setRotation(180);

        // obtener el TextView
        textView = findViewById(R.id.timer);

        // The activity is passed as the context before any speech is queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar la cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long l) {
                // Cancelling from inside the tick is how a pause takes effect. The tick that
                // cancels does not update timeRemaining, so the resume starts from the previous
                // tick.
                if (isPaused || isCanceled) {
                    cancel(); // Detener la cuenta regresiva si está pausada o cancelada
                } else {
                    // Actualizar el texto del temporizador con el tiempo restante
                    textView.setText(String.valueOf(l / 1000));
                    // Actualizar la barra de progreso con el tiempo restante
                    int progress = (int) (l / (duration * 10));
                    // The bar shows the share of time left. At l = 30000 it is 30000 / 400 = 75
                    // and the text shows 30. At l = 29950 the text truncates to 29.
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = l;
                }
            }

            public void onFinish() {
                // This guard matters when the timer reaches its end in the same step that a button
                // sets a flag.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to this screen, restarting only the GIF. The
        // countdown itself resumes only through the play button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF. It changes neither isPaused nor the timer.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and shows the exit confirmation, whose exit
        // button finishes the screen.
        MainActivity7.DialogCerrarRutina dialogCerrarRutina = new MainActivity7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end step for both timers: whistle and spoken text depend on their preferences ("pito"
     * and "voz", both default true), then it always goes to Pause_8 and finishes this activity.
     */
    private void onCountdownFinish() {
        // reset the progress bar
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String soundText = getResources().getString(R.string.pausa);
            String soundText26 = ejercicioNext;
            ttsManager.initQueue(soundText + soundText26);
        }
        // start the next activity
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The built request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks only call the superclass, so loading and closing need no handling here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy. The null checks cover a banner the layout did not provide.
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
        // Cancelling on destroy keeps later ticks from touching views of a finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation built and shown entirely in its constructor. It is an inner class because
     * its exit button uses this activity's isCanceled, startActivity and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context pContext){

            final Dialog alert_dialog;

            final ImageView buttonClose;
            final Button buttoncerrar,buttoncontinuar;

            alert_dialog = new Dialog(pContext);

            alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert_dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert_dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            buttonClose = alert_dialog.findViewById(R.id.buttonCerrar);
            buttoncerrar = alert_dialog.findViewById(R.id.buttonSalir);
            buttoncontinuar = alert_dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog. isPaused stays true, so the countdown
            // resumes only through the play button.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert_dialog.dismiss();
                }
            });

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer before moving to the class screen; the dialog is then
                    // dismissed and this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                    alert_dialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert_dialog.dismiss();
                }
            });
            alert_dialog.show();
        }
    }
}
