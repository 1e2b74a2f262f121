/*
 * Runs a ten-second get-ready countdown before an exercise, showing its name, a looping GIF from
 * the assets, a seconds label, a progress bar and a bottom banner ad. A CountDownTimer ticking
 * every 100 ms updates the label and bar and records timeRemaining. The isPaused and isCanceled
 * flags are shared by the timer and every button: once either is set, the next tick cancels the
 * timer and onFinish does nothing. Continue rebuilds the timer from timeRemaining, so it only acts
 * after a pause. When the countdown ends on its own, it whistles and speaks the exercise name if
 * the "pito" and "voz" preferences allow, then opens MainActivity4 and closes this screen together
 * with the activities below it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One step in a chain of activities: the left arrow leads back to MainActivity3, while the right
 * arrow and the end of the countdown lead forward to MainActivity4.
 */
public class  Pause_4 extends AppCompatActivity {

    /**
     * Assigned in onCreate and null-checked in each lifecycle method before use.
     */
    private AdView mBottomBanner;

    /**
     * Test device id used for the ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created and initialised in onCreate before the timer starts or any button can queue speech.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, and also the scale for the bar: remaining ms divided by
     * duration * 10 gives a value from 0 to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts or leaves the screen, and read on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the user has navigated away or quit, so no later callback may navigate again;
     * only Continue clears it.
     */
    private boolean isCanceled = false;

    /*
     * Milliseconds left on the countdown, used to resume it after a pause
     */
    private long timeRemaining = 0;

    /**
     * The name, description, GIF file and video id are filled in onCreate and passed to the detail
     * screen; the name is also spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken when the user steps back to the previous screen.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and pausing before the info dialog holds the countdown until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // File name looked up in the app assets below.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView mTextViewTitulo = findViewById(R.id.titulo);
        mTextViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be opened the exception is swallowed
            // and the GIF view stays empty while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour, marking the exercise
        // step.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // These locals are captured by the click listener below, so the detail screen receives the
        // values set above.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        LinearLayout buttonIr = findViewById(R.id.info);
        buttonIr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and navigating while the detail
                // screen is on top.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /*
         * BANNER INFERIOR
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so the first timer runs for 10,000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so it empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // Example: a tick at l = 7,450 ms shows "7" and sets progress to 7450 / (10 * 10) = 74.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // When a flag is set, the first tick after it cancels the timer, and timeRemaining
                // keeps the last value written before the flag. Continue resumes from that value.
                if (!isPaused && !isCanceled) {
                    // fill in the text label with the remaining duration
                    textView.setText(String.valueOf(l / 1000));
                    // fill the progressbar with the remaining duration
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    // get current milliseconds
                    timeRemaining = l;
                } else {
                    // stop CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or navigation during the final interval would otherwise still whistle
                // and open the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so a whistle and speech play when the user has
                // never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);
                Intent activity3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity3);
                overridePendingTransition(0, 0); // disable slide animation
                // Closes this activity and the ones beneath it in the task, so going back from
                // MainActivity4 does not return through earlier steps.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's Close and Continue buttons only dismiss it, so the countdown stays
                // held until the on-screen Continue button is pressed.
                DialogCerrarRutina d = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer leaves only one timer driving the label and the bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Start CountDownTimer from the point on which it was at before the
                // ButtonPause has been pressed
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // fill in the text label with the remaining duration
                            textView.setText(String.valueOf(l / 1000));
                            // fill the progressbar with the remaining duration
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            // get current milliseconds
                            timeRemaining = l;
                        } else {
                            // stop CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown path as the first timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);
                        Intent activity3 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(activity3);
                        overridePendingTransition(0, 0); // disable slide animation
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any pending tick cancel and onFinish
                // return, so the old timer cannot also open MainActivity4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                Intent activity1 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(activity1);
                overridePendingTransition(0, 0); // disable animation
                // Only this screen closes, unlike the finishAffinity used when the countdown ends.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and moves straight to the next step.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                Intent activity3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity3);
                overridePendingTransition(0, 0); // disable animation
                finish();
            }
        });

    }

    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key pauses and asks for confirmation instead of closing the screen.
        DialogCerrarRutina d = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // <-----------   CUADRO DIÁLOGO CERRAR RUTINA   ----------->
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // like Close and leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonOk = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // isCanceled is set before leaving so a pending tick cannot navigate; this
                    // screen is then replaced by Clase6Nivel2Entreno10.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * <----------------   BANNER INFERIOR   ---------------->
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading and closing trigger no action here.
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
        // Cancelling the timer keeps its callbacks from updating views or starting activities
        // after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
