/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF and
 * title and counts down 35 seconds, updating a numeric label and a progress bar. Pause, info,
 * share and close only set flags and stop the GIF; the running CountDownTimer reads those flags on
 * its next tick and cancels itself. The continue button then starts a fresh timer from the last
 * remaining time. When the countdown ends, or the left or right arrow is pressed, the screen
 * optionally whistles and speaks, opens a pause screen and finishes itself. A close dialog can
 * instead leave the whole task and reopen the plan's screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Read for the "voz" (spoken cues) and "pito" (whistle) switches, each treated as on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close actions and by back; only the continue button clears
     * it, so any of them freezes the countdown until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (arrows or exit) so a timer still ticking never reaches
     * onCountdownFinish and opens a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick; the continue button builds its new timer from it, so
     * a resume can lose up to one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;

    /**
     * Texts and asset names for the current exercise; the info screen receives the first four,
     * while ejercicioNext is only spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView headImage = (ImageView) findViewById(R.id.image);
        headImage.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into a byte array because the GIF view takes raw bytes;
            // on a read error the view is simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //region Info intent
        final String titu = ejercicioName;
        // Final copies are needed so the anonymous click listener below can capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_btn = findViewById(R.id.info);
        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //endregion Info intent

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration comes from a fixed literal here, so changing the exercise length means
        // editing this string.
        String temp = "35";
        duration = Integer.parseInt(temp);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the press while not paused prevents a second timer from running
                // alongside the active one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled explicitly in case it has not yet reached the tick
                // that would cancel it itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. The flags are checked here and at
                        // the start of onFinish, so the timer cancels itself on its next tick, and
                        // onFinish is not reached once it has been cancelled.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, the divisor is 350, so 35000 ms gives 100, 17500
                            // ms gives 50, and 349 ms or less gives 0; the bar value thus falls
                            // from 100 to 0 over the exercise.
                            final int count = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Voice cues are spoken only when the "voz" preference is on; ttsManager is
                // already initialised by the time any click can arrive, because onCreate has
                // finished.
                if (sharedPref.getBoolean("voz", true)) {
                    final String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so the running timer cancels itself and its onFinish does
                // nothing once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String string = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    ttsManager.initQueue(string + name);
                }

                // The left arrow goes back to the previous pause screen, while the right arrow and
                // the natural end both go to the next one; the zero transition makes the screen
                // swap without animation.
                Intent Intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String string = getResources().getString(R.string.pausa);
                    final String name = ejercicioNext;
                    // Unlike the left arrow, which announces the current exercise, this announces
                    // the next one.
                    ttsManager.initQueue(string + name);
                }

                Intent Intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object is enough to show it, since its constructor calls
                // show(); the reference itself is not used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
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

                final String dirDescargaWorkout = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, dirDescargaWorkout);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The bar, the label and ttsManager must be assigned before the first timer starts below,
        // because its tick handler writes to the bar and the label.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty out from the other side as the value
        // decreases.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int k = duration;
        // This first timer runs as soon as the screen is created; after a pause, the timer built
        // by the continue button replaces it.
        countDownTimer = new CountDownTimer(k * 1000, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int count = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
	
	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it pauses and asks for confirmation through the
		// same dialog as the close button.
		DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
	}

    /**
     * Called only from a timer's onFinish when neither flag is set; it zeroes the bar, plays the
     * whistle if "pito" is on, announces the next exercise, and replaces this screen with the next
     * pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String string = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(string + next);
        }

        Intent Intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(Intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //region Admob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // The request is built with a registered test device id, and the listener callbacks below
        // are left empty.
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
        // Cancelling here stops a timer that is still counting from calling back into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion Admob

    private class DialogCerrarRutina {
        /**
         * Builds and immediately shows an untitled dialog with a transparent background; a tap
         * outside it or on back dismisses it, since it is cancelable.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                		//DetenerTareas
                    isCanceled = true;
					dialog.dismiss();
					// finishAffinity closes this activity and those below it in the same task
					// before the plan screen is started, so back from that screen does not return
					// into the workout.
					finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(intent);
                }
            });

            // Dismissing does not resume the countdown; isPaused stays true until the continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Showing the dialog is the constructor's last step, after every button listener has
            // been attached.
            dialog.show();
        }
    }

}
