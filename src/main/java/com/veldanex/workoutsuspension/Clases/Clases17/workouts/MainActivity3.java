/*
 * Runs one timed exercise screen in a workout sequence, with Pause_3 behind it and Pause_4 ahead.
 * onCreate loads the exercise's name, description, GIF and next-exercise name, wires the control
 * buttons and starts a 35-second countdown. The buttons and the timers share isPaused, isCanceled
 * and timeRemaining. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick; continuing builds a fresh timer from timeRemaining. When the countdown runs out, or an
 * arrow is pressed, the screen may whistle and speak a cue, then opens the matching pause screen
 * and finishes itself, while the bottom banner ad follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.Clases.Clases17.DialogInfoClases17NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so this device is listed as a test device for the banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate; the tick code also uses it to scale the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the exercise and cleared only by the continue
     * button. The active timer checks it on each tick and cancels itself, and onFinish ignores the
     * end while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, through an arrow or the exit choice in the dialog. It
     * stops the timer the same way isPaused does, and the continue button clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continue button restarts the
     * countdown from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * Data for the exercise shown here. The name and description come from string resources, the
     * GIF is an asset file name, the video id is passed to the detail screen, and ejercicioNext is
     * the name announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * These views are hidden in onCreate, and nothing here shows them again.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override

    protected void onCreate(Bundle savedInstanceStateAct) {
        super.onCreate(savedInstanceStateAct);
        // A rotation would recreate the activity and run onCreate again, which starts a new full
        // countdown; locking portrait keeps the running one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z84);

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_17);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory and handed to the view. If the file can't be
        // opened, the view stays without an animation, and the timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Local copies of the exercise data that the info listener puts into its Intent extras.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer3);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id. The
        // countdown is paused first and stays paused on return until the continue button is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class).putExtra("titulo", titulo2).putExtra("desc", desc).putExtra("gif", gif).putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the total is 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        /** Boton Informacion */
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF the same way the pause button does, but without the
        // spoken cue, then builds the class info dialog.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases17NoEquip(MainActivity3.this);
            }
        });

        /** Banner */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /** Boton Continuar */
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any kind of pause. The early return when the screen is not paused keeps a
        // second timer from running alongside the current one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled directly as well, in case no tick has yet come along
                // to let it cancel itself.
                if (timer != null) {
                    timer.cancel();
                }
                // New countdown with 100 ms ticks, starting from the saved timeRemaining, with the
                // same tick and finish logic as the first timer in onCreate.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full duration. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Speaks the resume cue only when the voz preference is on; the preference counts
                // as on if it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoS);
                }
            }
        });

        /** Boton Pausa */
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag. The timer cancels itself on its next tick,
        // within about 100 ms, and repeated taps repeat the spoken cue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoS);
                }
                isPaused = true;
            }
        });

        /** Boton Anterior */
        ImageView anterior = findViewById(R.id.left);
        // Goes back to Pause_3. The cue joins the pausa text with this screen's own exercise name,
        // not the next one. finish() removes this screen from the back stack, and the zero
        // transition suppresses the animation.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoS = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(textoS + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /** Boton Siguiente */
        ImageView next = findViewById(R.id.right);
        // Skips ahead to Pause_4 the same way the end of the countdown does, but without the
        // whistle. The cue uses ejercicioNext.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoS = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textoS + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /** Cerrar */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Choosing continue in the dialog only dismisses
        // it, so the countdown resumes only through the screen's continue button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Boton Compartir */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the workout and offers the store link as plain text through the system share
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                // Use createChooser to set the title text in the Share menu
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it visibly drains toward the opposite end as the
        // progress value falls to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are wired, but before any of them can
        // run, because clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long totalTimeInMillis = duration * 1000; //total time in milliseconds
        if (timer != null) {
            timer.cancel();
        }
        // First countdown, ticking every 100 ms. Each tick either cancels the timer when a flag is
        // set, or shows the whole seconds left (34999 ms shows 34), updates the bar and saves
        // timeRemaining.
        timer = new CountDownTimer(totalTimeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause or exit that came in after the last tick still blocks the move to the
                // next screen here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example on return from the
        // detail screen, even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit confirmation and pauses, as
        // the close button does.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit dialog inside its constructor, so callers only construct it
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it and leaves the workout
            // paused.
            dialogo.setCancelable(true);
            // Transparent window background, so only the shape drawn by the dialog layout is
            // visible.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss the dialog; neither
            // restarts the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialogo
                    dialogo.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                    // Ir a Clase17Activity
                    Intent intent = new Intent(getApplicationContext(), Clase17Activity.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialogo
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }

    }


    /**
     * Runs only from onFinish when neither flag is set. It empties the bar, whistles if pito is
     * on, speaks the pausa text plus the next exercise if voz is on (both default to on), then
     * opens Pause_4 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //mostrar la siguiente actividad cuando el countdown termina
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoS = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(textoS + next);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a single banner request with DEVICE_ID listed as a test device; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Código a ejecutar cuando el usuario cierra el anuncio
                // y vuelve a la app.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity; the null check covers a call
        // made before the view was looked up.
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
        // Cancels the current timer so that a tick or onFinish cannot act on a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
